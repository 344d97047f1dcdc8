// The note editor and reading pages (WebViewLoadHelper.loadNoteTemplateWrite, loadLookNoteTemplateDoc) load this after
// setting yinji_js_timestamp, the note's time; on the editor page HtmlManager.reloadTime changes it with yjreloadtime.
function yjreloadtime(time) {
    yinji_js_timestamp = time;
}
