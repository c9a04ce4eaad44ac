/*
 * Displays one article: title, caption, authors and pitch go into text views. The HTML body is
 * merged into a configured page template together with a generated script and shown in a WebView.
 * newInstance packs the article, resource folder and analytics prefix into the arguments; onAttach
 * reads them back and rejects a missing article or folder. onCreateView binds the views, and
 * onActivityCreated fills them and sends one analytics page hit. The script calls injectImg for
 * each atom placeholder div in the body, and links starting with fullscreen open the matching atom
 * in ImageFullscreenActivity.
 */
package com.torralio.android.archives.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torralio.android.archives.App;
import com.torralio.android.archives.Config;
import com.torralio.android.archives.R;
import com.torralio.android.archives.activity.ImageFullscreenActivity;
import com.torralio.android.archives.common.ConfigurationProperties;
import com.torralio.android.archives.model.Article;
import com.torralio.android.archives.model.Atom;
import com.torralio.android.archives.util.AnalyticsUtils;
import com.torralio.android.archives.view.CustomFontTextView;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class ArticleFragment extends Fragment {

    public static final String ARTICLE_KEY = "article_key";

    public static final String RESOURCE_FOLDER_PATH_KEY = "resource_folder_path_key";

    /**
     * Lookbehind and lookahead make the match just the text between data-id=" and "></div> of an
     * atom placeholder. The reluctant group stops at the first closing quote, and DOTALL lets it
     * span line breaks. Example: a div with data-id="12" matches 12.
     */
    private static final Pattern PATTERN_DIV = Pattern.compile(
            "(?<=\\" + "<div data-rel=\"atome\" data-type=\"item\" data-id=\"" + ")(.*?)(?=\\"
                    + "\"></div>" + ")", Pattern.DOTALL);

    private Article mArticle;

    private String mResourceFolderPath;

    private TextView textViewTitle;

    private TextView textViewCaption;

    private TextView textViewAutors;

    private TextView textViewPitch;

    private WebView mWebView;

    private String mAnalyticsPrefix;

    private int mAnalyticsPrefixSize;

    /**
     * Read from HighlightFragment.IS_IN_HIGHLIGHT_FRAGMENT_KEY, which newInstance does not set, so
     * it stays false unless a caller adds that key to the arguments.
     */
    private boolean isInHighlightFragment;

    public static ArticleFragment newInstance(Article article, String resourceFolderPath,
            String analyticsPrefix, int analyticsPrefixSize) {
        ArticleFragment f = new ArticleFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARTICLE_KEY, article);
        args.putString(RESOURCE_FOLDER_PATH_KEY, resourceFolderPath);
        args.putString(AnalyticsUtils.PREFIX_KEY, analyticsPrefix);
        args.putInt(AnalyticsUtils.PREFIX_SIZE_KEY, analyticsPrefixSize);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checked here so a fragment created without newInstance, or with null values, fails at
        // attach time instead of later in the view code.
        if (getArguments() == null || getArguments().getParcelable(ARTICLE_KEY) == null
                || getArguments().getString(RESOURCE_FOLDER_PATH_KEY) == null) {
            throw new IllegalArgumentException(
                    activity.toString()
                            + " must pass an Article and a resourceFolderPath in argument using ArticleFragment.newInstance(Article article, String resourceFolderPath)");
        }
        mArticle = getArguments().getParcelable(ARTICLE_KEY);
        mResourceFolderPath = getArguments().getString(RESOURCE_FOLDER_PATH_KEY);
        isInHighlightFragment = getArguments().getBoolean(HighlightFragment.IS_IN_HIGHLIGHT_FRAGMENT_KEY);
        // When absent, the prefix defaults to an empty string and its size to 0.
        mAnalyticsPrefix = getArguments().getString(AnalyticsUtils.PREFIX_KEY, "");
        mAnalyticsPrefixSize = getArguments().getInt(AnalyticsUtils.PREFIX_SIZE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_article, container, false);
        textViewTitle = (TextView) fragmentLayout.findViewById(R.id.text_view_title);
        textViewCaption = (TextView) fragmentLayout.findViewById(R.id.text_view_caption);
        textViewAutors = (TextView) fragmentLayout.findViewById(R.id.text_view_autors);
        textViewPitch = (TextView) fragmentLayout.findViewById(R.id.text_view_pitch);
        mWebView = (WebView) fragmentLayout.findViewById(R.id.web_view);

        return fragmentLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onCreateView, so the views bound there exist when
        // initArticleGUI fills them.
        initArticleGUI(mArticle);

        createJavascriptFunction(mArticle);

        // Send article hit
        String page = mAnalyticsPrefix;

        // Appends the title once per missing prefix level until REQUIRED_SIZE is reached. For
        // example, if REQUIRED_SIZE were 3 and the prefix size 1, page would become
        // prefix::title::title.
        for (int i = mAnalyticsPrefixSize; i < AnalyticsUtils.REQUIRED_SIZE; i++) {
            page += "::" + mArticle.getTitle();
        }

        AnalyticsUtils.sendHit(page);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initArticleGUI(Article article) {

        if (isInHighlightFragment) {
            textViewTitle.setTypeface(CustomFontTextView.getTypeface(App.getAppContext(), CustomFontTextView.ANT_B5));
        }

        // Title
        if (StringUtils.isNotBlank(article.getTitle())) {
            textViewTitle.setText(article.getTitle());
        } else {
            // Blank fields hide their view with GONE so no empty space is left in the layout.
            textViewTitle.setVisibility(View.GONE);
        }

        // Caption
        if (StringUtils.isNotBlank(article.getCaption())) {
            textViewCaption.setText(Html.fromHtml(article.getCaption()));
        } else {
            textViewCaption.setVisibility(View.GONE);
        }

        // Authors
        if (StringUtils.isNotBlank(article.getAuthorsListFormatted())) {
            textViewAutors.setText(Html.fromHtml(article.getAuthorsListFormatted()));
        } else {
            textViewAutors.setVisibility(View.GONE);
        }

        // Pitch
        if (StringUtils.isNotBlank(article.getPitch())) {
            textViewPitch.setText(Html.fromHtml(article.getPitch()));
        } else {
            textViewPitch.setVisibility(View.GONE);
        }

        // Body
        if (StringUtils.isNotBlank(article.getText())) {
            // JavaScript must be on for the injected script to run, and file access for the
            // file-based image paths that script inserts.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setAllowFileAccess(true);
            // The WebView client and the article tag below are set even when the body is blank and
            // nothing is loaded.
            mWebView.loadDataWithBaseURL(null, initHtml(article), "text/html", "utf-8", null);
        }
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.setTag(article);
    }

    private String initHtml(Article article) {
        String res = article.getText();
        if (article.getText() != null) {
            String articleHtmlFormat = ConfigurationProperties.getArticleHtmlFormat();
            if (articleHtmlFormat != null) {
                // The template holds two %@ slots filled in order, first with the article HTML,
                // then with the script block. quoteReplacement stops $ and backslashes in the
                // inserted text from being read as group references. With no template, the raw
                // article text is returned.
                res = articleHtmlFormat.replaceFirst("%@", Matcher.quoteReplacement(article.getText()));
                String jsFonction = createJavascriptFunction(article);
                if (jsFonction == null) {
                    jsFonction = "";
                }
                res = res.replaceFirst("%@", Matcher.quoteReplacement(jsFonction));
            }
        }
        return res;
    }

    /**
     * Linear search that returns the first atom with the given ID, or null when the article has no
     * atom list or no match.
     */
    private static Atom getAtom(Article article, int atomId) {
        Atom res = null;
        if (article.getAtomsList() != null) {
            Iterator<Atom> iterator = article.getAtomsList().iterator();
            Atom atom;
            while ((res == null) && iterator.hasNext()) {
                atom = iterator.next();
                if (atom.getId() == atomId) {
                    res = atom;
                }
            }
        }
        return res;
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            // URLs such as fullscreen:12 carry the atom ID as the scheme-specific part. Returning
            // true keeps the WebView from loading them, while any other URL returns false and
            // loads normally.
            if (url.startsWith("fullscreen")) {
                Atom atom = getAtom((Article) view.getTag(),
                        Integer.parseInt(Uri.parse(url).getEncodedSchemeSpecificPart()));
                Intent intent = new Intent();
                intent.putExtra(ImageFullscreenActivity.ATOM_KEY, atom);
                intent.putExtra(RESOURCE_FOLDER_PATH_KEY, mResourceFolderPath);
                intent.setClass(getActivity(), ImageFullscreenActivity.class);
                startActivity(intent);
                handled = true;
            }
            return handled;
        }
    }

    private String createJavascriptFunction(Article article) {
        // Returns null when the article has no atoms, which initHtml turns into an empty string.
        // Otherwise it returns a script block, which is empty if no placeholder resolves.
        String res = null;
        // If an atom is present in the article
        if (article.getAtomsList() != null && !article.getAtomsList().isEmpty()) {
            Atom atom;
            res = "<script language=\"javascript\">\n";
            Matcher matcherTag;
            String htmlText = article.getText();
            String stringId, filePath;
            int atomId;

            // Find all atom tags contained in HTML content
            matcherTag = PATTERN_DIV.matcher(htmlText);
            while (matcherTag.find()) {
                // The match is the atom ID
                stringId = matcherTag.group();
                try {
                    // Non-numeric IDs are logged and skipped, and atoms not found or without a
                    // file name add no call.
                    atomId = Integer.parseInt(stringId);
                    atom = getAtom(article, atomId);
                    if (atom != null && atom.getFileName() != null) {
                        filePath = Config.FILE_URI_PREFIX + mResourceFolderPath + "/" + atom.getFileName();
                        // Example: ID 12 with file a.jpg adds a call injectImg('12', path,
                        // caption), where path is FILE_URI_PREFIX, the resource folder, a slash
                        // and a.jpg.
                        res += "injectImg('" + atomId + "',";
                        // Escaping keeps quotes and backslashes from ending the JavaScript string
                        // literals. The caption's single quotes become &apos; before escaping.
                        res += "'" + StringEscapeUtils.escapeEcmaScript(filePath) + "',";
                        res += "'" + StringEscapeUtils.escapeEcmaScript(
                                atom.getCaption().replace("\'", "&apos;")) + "');\n";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            res += "</script>";
        }
        return res;
    }
}
