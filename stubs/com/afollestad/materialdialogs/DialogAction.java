// Stand-in for afollestad's material-dialogs library (com.afollestad.materialdialogs), which no Maven
// registry serves as a jar: the buttons of a MaterialDialog.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
