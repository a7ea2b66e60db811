/*
 * Shows one insight in full from JSON text passed in the launching intent. onCreate binds the
 * image, title, date and body views, fills in the title and date, loads the image URL with Glide,
 * and renders the Markdown "body" field to HTML with flexmark. That HTML is wrapped in an inline
 * style sheet and loaded into the WebView. A parse or render error is caught and logged, so fields
 * set before it stay shown.
 */
package com.dalbefen.healthyhost;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dalbefen.healthyhost.widgets.BodyTextViewBold;
import com.dalbefen.healthyhost.widgets.TitleTextView;
import com.bumptech.glide.Glide;
import com.vladsch.flexmark.ast.Node;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.profiles.pegdown.PegdownOptionsAdapter;
import com.vladsch.flexmark.util.options.DataHolder;

import org.json.JSONObject;

public class InsightsDetailActivity extends AppCompatActivity {

    private String m_data;
    private ImageView m_insightsImage;

    private WebView m_insightsDetailBody;

    private BodyTextViewBold m_insightsDetailDate;
    private TitleTextView m_insightsDetailTitle;
    private static final String m_content = " _Hello Markdown_ This is a __major__ test of markdown";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_insights_detail);

        Intent i = getIntent();

        // getting attached intent data
        Bundle extras = i.getExtras();
        // The launching intent must carry extras. The insight arrives as JSON text under this key,
        // and a missing key leaves m_data null, so the views stay as laid out.
        m_data = extras.getString("insight key");

        m_insightsImage = (ImageView) findViewById(R.id.insights_detail_image);
        m_insightsDetailTitle = (TitleTextView) findViewById(R.id.insights_detail_name);
        m_insightsDetailDate = (BodyTextViewBold) findViewById(R.id.insights_detail_date);

        m_insightsDetailBody = (WebView) findViewById(R.id.insights_detail_body);

        if (m_data != null) {

            try {
                JSONObject insightsData = new JSONObject(m_data);

                // isNull is true both for an absent key and for an explicit JSON null, so optional
                // fields become Java null here instead of throwing.
                String title = insightsData.isNull("title") ? null : insightsData.getString("title");
                String date = insightsData.isNull("date") ? null : insightsData.getString("date");
                String url = insightsData.isNull("image") ? null : insightsData.getString("image");

                if (title != null) {
                    m_insightsDetailTitle.setText(title);
                } else {
                    m_insightsDetailTitle.setText("");
                }

                if (date != null) {
                    m_insightsDetailDate.setText(date);
                } else {
                    m_insightsDetailDate.setText("");
                }

                if (url != null) {
                    Glide
                            .with(this)
                            .load(url)
                            .into(m_insightsImage);

                } else {
                    // With no image URL, whatever bitmap the view held is cleared.
                    m_insightsImage.setImageBitmap(null);
                }

                // create data set options
                final DataHolder OPTIONS = PegdownOptionsAdapter.flexmarkOptions(false, 65535);
                final Parser PARSER = Parser.builder(OPTIONS).build();
                Node node = PARSER.parse(insightsData.getString("body").replaceAll("(?<!:)//","http://"));

                HtmlRenderer renderer = HtmlRenderer.builder().build();
                String result = renderer.render(node);

                // Rendered with the parser's options; this is the HTML placed in the page.
                String r = renderer.withOptions(OPTIONS).render(node);


                String css_string = "<html><head>" +
                        "<style>@import url(\\\"https://fonts.googleapis.com/css?family=Source+Sans+Pro:400,700\\\");" +
                        "body{padding:12px;font-family:'Source Sans Pro', sans-serif;font-size:17px;font-weight:400}" +
                        "h1,h2,h3,h4,h5,h6{font-size:18px;font-weight:700;margin-top:3px;margin-bottom:15px;color:#000000}" +
                        "img{width:100%;margin-top:3px;margin-bottom:10px;border-radius:5px}" +
                        "p{line-height:22px;color:#000000}" +
                        "table{width:100%;margin:0;padding:0}tr{margin:0;padding:0}th{text-align:left}td{text-align:left}" +
                        "</style>" +
                        "</head><body>";
                String html_tail = "</body></html>";

                if (result != null) {
                    // With a null base URL, relative links have nothing to resolve against, so
                    // only full URLs such as those built above will load.
                    m_insightsDetailBody.loadDataWithBaseURL(null,
                            css_string +
                            r + html_tail, "text/html; charset=utf-8", "UTF-8", null);


                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
