// The note editor and reading pages (WebViewLoadHelper.loadNoteTemplateWrite, loadLookNoteTemplateDoc) load this after
// setting yinji_js_timestamp, the note's time; on the editor page HtmlManager.reloadTime changes it with yjreloadtime.
// The theme pages' new_editer_5_2_5.js and new_browster.js load it too. Both pages' zss_editor.countAll count the note
// with yjcountall.
function yjreloadtime(time) {
    yinji_js_timestamp = time;
}

// The pictures in root that are not recordings (pictures with an audiosrc).
function yjpictures(root) {
    return Array.prototype.filter.call(root.getElementsByTagName('img'), function (img) {
        return !img.getAttribute('audiosrc');
    });
}

// Words (characters but blanks), pictures, recordings in content, to GetHtmlPageData.
function yjcountall(content) {
    var pictures = yjpictures(content).length;
    var audios = content.getElementsByTagName('img').length - pictures;
    var words = (content.innerText || content.textContent || '').replace(/\s/g, '').length;
    window.GetHtmlPageData.countAllData(words + ',' + pictures + ',' + audios);
}

// zss_editor.init_title's height: the page starts that many px below the app's top bar.
function yjpadtop(height) {
    if (!isNaN(parseInt(height, 10))) {
        document.body.style.paddingTop = parseInt(height, 10) + 'px';
    }
}

// The recording that plays; zss_editor.stopvideo, which the app calls when it ends, clears it.
var yjplaying = null;

function yjstopvideo() {
    yjplaying = null;
}

// A tap on a recording (the picture with an audiosrc) plays it, a tap while it plays stops it (playAudio, stopAudio);
// on a reading page a tap on a picture opens the big-picture view with every picture of the page (LookBigPic).
// Such taps go no further; pages without those objects (previews) leave them to the page.
document.addEventListener('click', function (e) {
    var target = e.target;
    var audio = target.tagName === 'IMG' ? target.getAttribute('audiosrc') : null;
    if (audio && window.playAudio) {
        if (yjplaying === target) {
            window.stopAudio.stopAudio();
            yjplaying = null;
        } else {
            window.playAudio.playAudio(audio);
            yjplaying = target;
        }
    } else if (target.tagName === 'IMG' && window.LookBigPic) {
        var list = yjpictures(document).map(function (img) { return img.getAttribute('src'); });
        window.LookBigPic.lookBigPic(target.getAttribute('src'), list.join(','));
    } else {
        return;
    }
    e.stopPropagation();
    e.preventDefault();
}, true);
