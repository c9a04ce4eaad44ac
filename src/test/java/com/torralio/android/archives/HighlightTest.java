/*
 * Tests Highlight's parsing and its Parcelable form. The first test feeds a content array that
 * mixes known types, unknown types and a bare number, and checks which classes are kept. The
 * second parses event 101's data.json from the server content folder, writes it to a Parcel and
 * reads it back. It then compares fields of each content kind and the HQ image list.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.torralio.android.archives.model.Article;
import com.torralio.android.archives.model.Highlight;
import com.torralio.android.archives.model.Infographic;
import com.torralio.android.archives.model.PortFolio;
import com.torralio.android.archives.model.Video;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Rules of Highlight: which contents it keeps, and its Parcel round trip (the highlight reaches
 * its fragment, and a portfolio its full screen, through Parcels).
 */
@RunWith(AppTestRunner.class)
public class HighlightTest {

    @Test
    public void keepsKnownContentTypesOnly() throws Exception {
        // Of eight entries, article and article_archive both give Article; diaporama, temps_fort
        // and the number 5 are expected to be dropped, leaving five contents in input order.
        Highlight highlight = Highlight.createFromJSON(new JSONObject("{\"content\":[{\"type\":\"article\"},"
                + "{\"type\":\"diaporama\"},{\"type\":\"article_archive\"},5,{\"type\":\"video\"},{\"type\":\"portfolio\"},"
                + "{\"type\":\"infographie\"},{\"type\":\"temps_fort\"}]}"));
        List<Class<?>> types = new ArrayList<>();
        for (Object content : highlight.getContentsList()) {
            types.add(content.getClass());
        }
        assertEquals(List.of(Article.class, Article.class, Video.class, PortFolio.class, Infographic.class), types);
    }

    @Test
    public void parcelRoundTripKeepsEveryContent() throws Exception {
        // The path is relative to the working directory, so the test must run from the project
        // root.
        Highlight highlight = Highlight.createFromJSON(new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/server/content/resources/101/data.json")), StandardCharsets.UTF_8)));
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(highlight, 0);
        // Writing leaves the position at the end of the data, so it is rewound to 0 before
        // reading.
        parcel.setDataPosition(0);
        // The class loader lets the Parcel find Highlight's class and its CREATOR when reading.
        Highlight copy = parcel.readParcelable(Highlight.class.getClassLoader());

        assertEquals("La libération de Paris", copy.getTitle());
        Article article = (Article) copy.getContentsList().get(0);
        assertEquals("Par Jean Valmont et Lucie Arnaud", article.getAuthorsListFormatted());
        // Compares the string forms of the parsed and the read article as a broad check of the
        // round trip.
        assertEquals(highlight.getContentsList().get(0).toString(), article.toString());
        assertEquals("Une barricade rue de Rivoli, le 22 août 1944.", article.getAtomsList().get(0).getCaption());
        assertEquals("atome_5001.png", article.getAtomsList().get(0).getFileName());
        Video video = (Video) copy.getContentsList().get(1);
        assertEquals("2 min 10", video.getDuree());
        assertEquals(((Video) highlight.getContentsList().get(1)).getEmbedSource(), video.getEmbedSource());
        PortFolio portfolio = (PortFolio) copy.getContentsList().get(2);
        assertEquals("Deux images de la semaine du 19 au 26 août 1944.", portfolio.getIntroText());
        assertEquals(2, portfolio.getIllustationsList().size());
        assertEquals(5003, portfolio.getIllustationsList().get(1).getId());
        assertEquals("illustration_5003.png", portfolio.getIllustationsList().get(1).getFileName());
        assertEquals("Agence de presse", portfolio.getIllustationsList().get(1).getSource());
        Infographic infographic = (Infographic) copy.getContentsList().get(3);
        assertEquals(5004, infographic.getIllustrationId());
        assertEquals("infographie_5004.png", infographic.getFileName());
        // Four HQ images survive the round trip; the fourth points at the infographic's 5004.png.
        assertEquals(4, copy.getImagesHQList().size());
        assertEquals("http://www.publisher.example/medias/mobile/data/archives/hq/5004.png", copy.getImagesHQList().get(3).getUrl());
    }
}
