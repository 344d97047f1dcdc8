// Stand-in for the product's account API server (the address NetManager.init is given): one user's sync version
// list, the answer to userversion/versionall/versionfolder. Each note is a mail whose subject is its dataId; every
// time a note is added, changed, moved or deleted it gets the next version number ("o" is "a" or "d", "folder" the
// IMAP folder that holds it). Changes come from asyn_mail and from looking at the user's mailbox (see scan).
package com.weldario.stub.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;

class VersionLog {

    private static class Entry {
        String dataId;
        String operate;
        long version;
        String folder;
        String mail;    // folder + "/" + IMAP uid of the mail seen last, null when not seen in the mailbox
    }

    private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();
    private long last = 0;
    final Map<String, String> jsonFiles = new LinkedHashMap<String, String>();   // dataId -> asyn_mail "str"

    void record(String dataId, String operate, String folder, String mail) {
        Entry e = entries.remove(dataId);
        if (e == null) {
            e = new Entry();
            e.dataId = dataId;
        }
        e.operate = operate;
        e.version = ++last;
        if (folder != null) {
            e.folder = folder;
        }
        e.mail = mail;
        entries.put(dataId, e);
    }

    /** asyn_mail: the note's json changed; it keeps its folder. */
    void jsonChanged(String dataId, String json) {
        jsonFiles.put(dataId, json);
        Entry e = entries.get(dataId);
        record(dataId, "a", e == null ? "" : e.folder, e == null ? null : e.mail);
    }

    /** Entries with a version above v (userversion), or below v, all when v is 0 (versionall). */
    JsonArray items(long v, boolean newer) {
        JsonArray a = new JsonArray();
        for (Entry e : entries.values()) {
            if (newer ? e.version > v : (v == 0 || e.version < v)) {
                a.add(toJson(e));
            }
        }
        return a;
    }

    JsonObject item(String dataId) {
        Entry e = entries.get(dataId);
        return e == null ? null : toJson(e);
    }

    private static JsonObject toJson(Entry e) {
        JsonObject o = new JsonObject();
        o.addProperty("s", e.dataId);
        o.addProperty("o", e.operate);
        o.addProperty("v", e.version);
        o.addProperty("folder", e.folder == null ? "" : e.folder);
        return o;
    }

    /**
     * Looks at every folder of the user's mailbox, as the product's mail server reports to its API server:
     * a mail not seen before (or moved, or replaced) is a new version "a", a note whose mail is gone is "d".
     */
    void scan(String host, int port, String email, String password) {
        Map<String, String[]> found = new LinkedHashMap<String, String[]>();   // dataId -> {folder, mail}
        Store store = null;
        try {
            Properties p = new Properties();
            p.put("mail.imap.connectiontimeout", "5000");
            p.put("mail.imap.timeout", "5000");
            store = Session.getInstance(p).getStore("imap");
            store.connect(host, port, email, password);
            List<Folder> folders = new ArrayList<Folder>();
            folders.add(store.getFolder("INBOX"));
            for (Folder f : store.getDefaultFolder().list("*")) {
                if (!f.getFullName().equalsIgnoreCase("INBOX")) {
                    folders.add(f);
                }
            }
            for (Folder f : folders) {
                if (!f.exists() || (f.getType() & Folder.HOLDS_MESSAGES) == 0) {
                    continue;
                }
                f.open(Folder.READ_ONLY);
                for (Message m : f.getMessages()) {
                    String subject = m.getSubject();
                    if (subject == null || m.isSet(Flags.Flag.DELETED)) {
                        continue;
                    }
                    // the newest mail of a note wins (messages come in uid order)
                    found.put(subject, new String[]{f.getFullName(), f.getFullName() + "/" + ((UIDFolder) f).getUID(m)});
                }
                f.close(false);
            }
        } catch (Exception e) {
            return;     // no mailbox to look at: the list stays as it is
        } finally {
            try {
                if (store != null) {
                    store.close();
                }
            } catch (Exception ignored) {
            }
        }
        for (Map.Entry<String, String[]> f : found.entrySet()) {
            Entry e = entries.get(f.getKey());
            if (e == null || !"a".equals(e.operate) || !f.getValue()[1].equals(e.mail)) {
                record(f.getKey(), "a", f.getValue()[0], f.getValue()[1]);
            }
        }
        for (Entry e : new ArrayList<Entry>(entries.values())) {
            if ("a".equals(e.operate) && e.mail != null && !found.containsKey(e.dataId)) {
                record(e.dataId, "d", null, null);
            }
        }
    }
}
