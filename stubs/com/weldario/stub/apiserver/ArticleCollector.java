// Stand-in for the product's collect service behind the account API server (collect_url): it fetches the page at
// the posted address and files the article in the user's mailbox as a favorite (category 1006), a mail in the shape
// the app's own data mails have (subject = dataId, the article as the text part, <dataId>.json attached), which the
// app's pull then brings to the phone.
package com.weldario.stub.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.net.URL;
import java.util.Date;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

class ArticleCollector {

    /** Fetches the page and appends the favorite to the INBOX of the mail account (IMAP at host:port). */
    static void collect(String url, String channel, String host, int port, String email, String password)
            throws Exception {
        Document page = Jsoup.connect(url).timeout(10000).get();
        long now = System.currentTimeMillis();
        String dataId = "1006_" + now;
        String text = page.body().text();

        JsonObject favorite = new JsonObject();          // FavoriteInfo's metaDataFavorite
        favorite.addProperty("url", url);
        favorite.addProperty("cached", "1");              // the article is in the mail, not only at the url
        favorite.addProperty("from", channel);
        favorite.addProperty("fromname", new URL(url).getHost());
        favorite.add("fileList", new JsonArray());
        JsonObject sub = new JsonObject();
        sub.add("metaDataFavorite", favorite);
        JsonObject ext = new JsonObject();
        ext.add("subMetaData", sub);
        JsonArray owner = new JsonArray();
        owner.add(email);

        JsonObject json = new JsonObject();              // DbDataInfo.buildJSONString
        json.addProperty("dataId", dataId);
        json.addProperty("createTime", now);
        json.addProperty("editTime", now);
        json.addProperty("dataTitle", page.title());
        json.addProperty("describe", text.length() > 100 ? text.substring(0, 100) : text);
        json.addProperty("dataCategory", "1006");
        json.addProperty("notebookId", "");               // the app files it in the collect notebook
        json.add("extMetaData", ext);
        json.add("dataFrom", owner);
        json.add("dataTo", owner);

        Properties p = new Properties();
        p.put("mail.imap.connectiontimeout", "5000");
        p.put("mail.imap.timeout", "5000");
        Session session = Session.getInstance(p);
        MimeMessage mail = new MimeMessage(session);      // as MailSMTP.buildMessage builds a 1006 mail
        mail.setFrom(new InternetAddress(email));
        mail.setRecipient(Message.RecipientType.TO, new InternetAddress(email));
        mail.setSubject(dataId);
        mail.setSentDate(new Date(now));
        mail.addHeader("container", "");
        MimeBodyPart content = new MimeBodyPart();
        content.setContent(page.body().html(), "text/plain; charset=utf-8");
        MimeBodyPart attachment = new MimeBodyPart();
        attachment.setText(json.toString(), "utf-8");
        attachment.setFileName(dataId + ".json");
        MimeMultipart parts = new MimeMultipart();
        parts.addBodyPart(content);
        parts.addBodyPart(attachment);
        mail.setContent(parts);
        mail.saveChanges();

        Store store = session.getStore("imap");
        store.connect(host, port, email, password);
        try {
            Folder inbox = store.getFolder("INBOX");
            inbox.appendMessages(new Message[]{mail});
        } finally {
            store.close();
        }
    }
}
