/*
 * Reads a message, its optional attachment, company, shop and poll, and rewrites its HTML body
 * while constructing. In the rewrite, image sources and link targets without a scheme are resolved
 * against a base from ApiRequest.host. Every image gets a full-width block style, every link gets
 * target="_blank", and the body is replaced by the inner HTML of the parsed body element.
 * getImageUrls extracts image URLs from the rewritten body and caches them on first call, and
 * getCreatedDate turns the stored timestamp text into a Calendar. toJson writes the rewritten
 * body, so a re-read message passes through the rewrite again, and its already absolute URLs are
 * left as they are.
 */
package app.model;

import static app.json.JsonUtils.isEmptyObject;
import static app.json.JsonUtils.optStringOrDefault;

import android.text.TextUtils;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import app.util.JsonSerializable;

public class Message extends ListItemState implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public Message(JSONObject json) {
        this.id = json.optLong("id");
        this.isRead = json.optBoolean("isRead");
        this.subject = optStringOrDefault(json, "subject", "");
        this.body = optStringOrDefault(json, "body", "");
        this.createdDate = optStringOrDefault(json, "createdDate", "");

        JSONObject jsonAttachment = json.optJSONObject("attachment");
        this.attachment = (isEmptyObject(jsonAttachment)) ? (null) : (new FileLink(jsonAttachment));

        JSONObject jsonCompany = json.optJSONObject("company");
        // Company.fromJson gives null when the company object is empty, so company can be null.
        this.company = Company.fromJson(jsonCompany);

        JSONObject jsonShop = json.optJSONObject("shop");
        this.shop = Place.fromJson(jsonShop);

        JSONObject jsonPoll = json.optJSONObject("poll");
        this.poll = (isEmptyObject(jsonPoll)) ? (null) : (new Survey(jsonPoll));

        // Only a non-empty body is rewritten; a missing body stays the empty string.
        if (!TextUtils.isEmpty(this.body)) {
            // Parse the HTML content
            Element doc = Jsoup.parse(this.body);

            // Make relative image sources absolute and style all <img> elements as full-width blocks
            Elements imgElements = doc.select("img");
            for (Element element : imgElements) {
                Element img = element;

                String src = img.attr("src");
                if (!isAbsoluteUrl(src)) {
                    String fullUrl = StringUtil.resolve(app.net.ApiRequest.host("https://content.example"), src);
                    img.attr("src", fullUrl);
                }

                // Every img ends up with this inline style, and any style attribute it had before
                // is overwritten.
                for (Element elem : imgElements) {
                    elem.attr("style", "display: block; width: 100%; margin: 15px auto;");
                }
            }

            // Replace the relative links with absolute ones and add target="_blank" attribute
            Elements linkElements = doc.select("a");
            for (Element element : linkElements) {
                Element link = element;

                String href = link.attr("href");
                if (!isAbsoluteUrl(href)) {
                    String fullUrl = StringUtil.resolve(app.net.ApiRequest.host("https://content.example"), href);
                    link.attr("href", fullUrl);
                }

                // The target attribute is set on every link, whether or not its href was
                // rewritten.
                link.attr("target", "_blank");
            }

            // Select the <body> element and get its HTML content
            Elements bodyElements = doc.select("body");
            StringBuilder modifiedHtml = new StringBuilder();
            for (Element element : bodyElements) {
                if (modifiedHtml.length() != 0) {
                    modifiedHtml.append("\n");  // Append a newline if modifiedHtml is not empty
                }
                modifiedHtml.append(element.html());
            }

            // Set the modified HTML back to the body
            this.body = modifiedHtml.toString();
        }
    }

    public long id;
    public boolean isRead;
    public String subject;
    public String body;
    public String createdDate;
    public FileLink attachment;
    public Company company;
    public Place shop;
    public Survey poll;

    /**
     * imageUrls stays null until getImageUrls fills it. After that it is cached, so later changes
     * to body are not reflected.
     */
    public ArrayList<String> imageUrls;

    public ArrayList<String> getImageUrls() {
        if (this.imageUrls == null) {
            this.imageUrls = new ArrayList<String>();

            if (!TextUtils.isEmpty(this.body)) {
                Element doc = Jsoup.parse(this.body);
                Elements bodyElements = doc.select("img");
                for (Element element : bodyElements) {
                    String src = element.attr("src");
                    try {
                        // A source that java.net.URL cannot parse, such as one without a known
                        // protocol, is skipped. Only parsable URLs are collected, in document
                        // order.
                        URL url = new URL(src);
                        this.imageUrls.add(url.toString());
                    }
                    catch (Exception ex) {
                        // suppress
                    }
                }
            }
        }
        return this.imageUrls;
    }

    public Calendar getCreatedDate() {
        // Starts from the current time. If createdDate is empty or does not match "yyyy-MM-dd
        // HH:mm:ss", the current time is returned instead of failing.
        Calendar date = Calendar.getInstance();
        try {
            date.setTime((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())).parse(this.createdDate));
        }
        catch (Exception ex) {
            // suppress
        }
        return date;
    }

    /**
     * An absolute URL is one whose URI has a non-empty scheme. A scheme-relative "//host/x" has no
     * scheme and is treated as relative. A malformed URI returns false after printing its stack
     * trace.
     */
    public final boolean isAbsoluteUrl(String url) {
        try {
            return !TextUtils.isEmpty(new URI(url).getScheme());

        }
        catch (URISyntaxException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("isRead", this.isRead);
            json.put("subject", this.subject);
            // The body written here is the rewritten HTML, not the text that was received.
            json.put("body", this.body);
            json.put("createdDate", this.createdDate);
            json.put("attachment", ((this.attachment == null) ? (JSONObject.NULL) : (this.attachment.toJson())));
            json.put("company", ((this.company == null) ? (JSONObject.NULL) : (this.company.toJson())));
            json.put("shop", ((this.shop == null) ? (JSONObject.NULL) : (this.shop.toJson())));
            json.put("poll", ((this.poll == null) ? (JSONObject.NULL) : (this.poll.toJson())));
        }
        catch (Exception ex) {
            // suppress
        }
        return json;
    }
}
