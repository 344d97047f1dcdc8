// The note editor and reading pages (WebViewLoadHelper.loadNoteTemplateWrite, loadLookNoteTemplateDoc) load this after
// setting yinji_js_timestamp, the note's time; on the editor page HtmlManager.reloadTime changes it with yjreloadtime.
// Both pages' zss_editor.countAll count the note with yjcountall.
function yjreloadtime(time) {
    yinji_js_timestamp = time;
}

// Words (characters but blanks), pictures, recordings (pictures with an audiosrc) in content, to GetHtmlPageData.
function yjcountall(content) {
    var imgs = content.getElementsByTagName('img');
    var audios = 0;
    for (var i = 0; i < imgs.length; i++) {
        if (imgs[i].getAttribute('audiosrc')) {
            audios++;
        }
    }
    var words = (content.innerText || content.textContent || '').replace(/\s/g, '').length;
    window.GetHtmlPageData.countAllData(words + ',' + (imgs.length - audios) + ',' + audios);
}
