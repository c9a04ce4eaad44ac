/*
 * Checks how Topic.getTopicFromResources builds a topic from files/<id>/data.json: which element
 * types a Section keeps, how a highlight inside the topic is read from its own folder, and that a
 * topic survives a Parcel round trip. write puts JSON in a folder under Config.STORAGE_PATH, and
 * types lists the classes of a section's contents in order. The second test uses
 * Host.unpackContent so the contents of 102 and 201 are in place.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.torralio.android.archives.model.Article;
import com.torralio.android.archives.model.Highlight;
import com.torralio.android.archives.model.Infographic;
import com.torralio.android.archives.model.PortFolio;
import com.torralio.android.archives.model.Section;
import com.torralio.android.archives.model.Topic;
import com.torralio.android.archives.model.Video;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Rules of Topic and its Sections read from files/<id>/data.json: contents kept by type, a
 * highlight inside the topic read from its own folder (skipped while missing), and the Parcel
 * round trip that brings the topic to its list fragment.
 */
@RunWith(AppTestRunner.class)
public class TopicTest {

    @Test
    public void sectionsKeepKnownContentsAndHighlightsFromTheirFolder() throws Exception {
        // Section A holds an article, a highlight whose folder 901 does not exist yet, an unknown
        // type, a bare number, then a video, a portfolio and an infographic; section B has no
        // elements.
        write(900, "{\"id\":900,\"content\":[{\"titre\":\"A\",\"elements\":[{\"type\":\"article\"},{\"type\":\"temps_fort\",\"id\":901},"
                + "{\"type\":\"sondage\"},5,{\"type\":\"video\"},{\"type\":\"portfolio\"},{\"type\":\"infographie\"}]},{\"titre\":\"B\"}]}");
        Topic topic = Topic.getTopicFromResources(900);
        // Only the four known content types are kept, in element order; the highlight is left out
        // while its folder is missing.
        assertEquals(List.of(Article.class, Video.class, PortFolio.class, Infographic.class), types(topic.getSectionsList().get(0)));
        // A section without elements yields a null contents list, not an empty one.
        assertNull(topic.getSectionsList().get(1).getContentsList());

        write(901, "{\"id\":901,\"titre\":\"H\",\"content\":[]}");
        // Once 901 is written, the highlight appears at index 1, between the article and the
        // video, in element order.
        List<?> contents = Topic.getTopicFromResources(900).getSectionsList().get(0).getContentsList();
        assertEquals("H", ((Highlight) contents.get(1)).getTitle());
        // With no folder for 902, the result is null.
        assertNull(Topic.getTopicFromResources(902));
    }

    @Test
    public void parcelRoundTripKeepsSectionsAndHighlight() throws Exception {
        Host.unpackContent(102, 201);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(Topic.getTopicFromResources(102), 0);
        // Reading starts again at position 0; readParcelable needs the class loader to find
        // Topic's creator.
        parcel.setDataPosition(0);
        Topic copy = parcel.readParcelable(Topic.class.getClassLoader());

        assertEquals("La construction européenne", copy.getTitle());
        assertEquals("http://www.publisher.example/archives/construction-europeenne/", copy.getSocialLink());
        // The section title keeps its case from the data; the list screen shows it in capitals.
        assertEquals("Les traités", copy.getSectionsList().get(0).getTitle());
        assertEquals(List.of(Article.class, Highlight.class), types(copy.getSectionsList().get(0)));
        Highlight highlight = (Highlight) copy.getSectionsList().get(0).getContentsList().get(1);
        assertEquals("Le traité de Rome", highlight.getTitle());
        // The highlight's own contents come through the parcel too, down to the title of its first
        // article.
        assertEquals("Le Capitole, 25 mars 1957", ((Article) highlight.getContentsList().get(0)).getTitle());
        assertEquals("infographie_5201.png", ((Infographic) copy.getSectionsList().get(1).getContentsList().get(0)).getFileName());
        // The first high-quality image has the same id, 5201, as the infographic file in the
        // second section.
        assertEquals(5201, copy.getImagesHQList().get(0).getId());
    }

    private static void write(int id, String json) throws Exception {
        // The folder is named after the id, where the reader looks; Files.write replaces any
        // earlier data.json.
        File folder = new File(Config.STORAGE_PATH, Integer.toString(id));
        folder.mkdirs();
        Files.write(new File(folder, "data.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static List<Class<?>> types(Section section) {
        List<Class<?>> types = new ArrayList<>();
        // The classes are read in the order of the section's contents, so positions matter in the
        // comparisons.
        for (Object content : section.getContentsList()) {
            types.add(content.getClass());
        }
        return types;
    }
}
