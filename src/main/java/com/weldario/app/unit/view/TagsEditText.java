/*
 * Turns typed text into tag chips inside an EditText. A TextWatcher reparses the whole text after
 * every edit. parseTags splits the text into intact chips and free text, and commits pieces that
 * end in a separator as tags. rebuild then rewrites the text so each tag is a TagSpan drawn as a
 * rounded chip. The mUpdating flag must be set while rebuild calls setText; otherwise that change
 * would start another parse. mTags holds the current tags in order, with no duplicates.
 */
package com.weldario.app.unit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 输入标签的文本框：输入的文字在回车（不允许空格时空格也算）后变成一个标签块，
 * 删除标签块的任意一个字会删除整个标签。标签变化时回调 onTagsChanged。
 * 文本内容为各标签之间以空格分隔，最后是正在输入的文字。
 */
public class TagsEditText extends EditText {

    public interface TagsEditListener {
        /** 标签有增删 */
        void onTagsChanged(Collection<String> tags);

        /** 按下输入法的完成键 */
        void onEditingFinished();
    }

    private static final String SEPARATOR = " ";

    /**
     * Current tags in display order, trimmed, non-empty and unique; each parse replaces the whole
     * list.
     */
    private final List<String> mTags = new ArrayList<>();
    private TagsEditListener mListener;
    private boolean mSpacesAllowed = false;
    /**
     * True only while rebuild is writing the text, so the watcher skips that change.
     */
    private boolean mUpdating = false;

    public TagsEditText(Context context) {
        this(context, null);
    }

    public TagsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipping during rebuild prevents re-entering parseTags from setText.
                if (!mUpdating) {
                    parseTags(s, false);
                }
            }
        });
    }

    public void setTagsListener(TagsEditListener listener) {
        mListener = listener;
    }

    /** 标签中是否允许空格（允许时只有回车结束一个标签） */
    public void setTagsWithSpacesEnabled(boolean enabled) {
        mSpacesAllowed = enabled;
    }

    /** 设置标签（替换全部内容） */
    public void setTags(String... tags) {
        // Tags go through addTag, so blanks and duplicates are dropped. Any text still being typed
        // is discarded, because rebuild gets an empty pending string.
        mTags.clear();
        if (tags != null) {
            for (String tag : tags) {
                addTag(mTags, tag);
            }
        }
        rebuild("");
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Done, Go and Next all commit the pending text as a tag and finish editing; other actions
        // keep the default handling.
        if (actionCode == EditorInfo.IME_ACTION_DONE || actionCode == EditorInfo.IME_ACTION_GO
                || actionCode == EditorInfo.IME_ACTION_NEXT) {
            parseTags(getText(), true);
            if (mListener != null) {
                mListener.onEditingFinished();
            }
        } else {
            super.onEditorAction(actionCode);
        }
    }

    /**
     * 由文本重新得出标签：保留内容完整的标签块，其余文字中以分隔符结尾的部分成为新标签。
     *
     * @param commitPending 是否把还在输入的文字也作为标签
     */
    private void parseTags(Editable s, boolean commitPending) {
        List<String> tags = new ArrayList<>();
        TagSpan[] spans = s.getSpans(0, s.length(), TagSpan.class);
        StringBuilder pending = new StringBuilder();
        int pos = 0;
        // Spans are sorted by start so the gaps between them are collected from left to right.
        List<TagSpan> ordered = new ArrayList<>(Arrays.asList(spans));
        Collections.sort(ordered, new SpanStartComparator(s));
        for (TagSpan span : ordered) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            // Text between the previous span and this one belongs to no chip, so it joins the
            // pending text.
            if (start > pos) {
                pending.append(s.subSequence(pos, start));
            }
            String text = s.subSequence(start, end).toString();
            // A chip counts only if the text it covers is still exactly the tag plus the
            // separator. Deleting any character fails this check and drops the whole tag: a chip
            // "work " edited to "wok " is removed.
            if (text.equals(span.tag + SEPARATOR)) {
                addTag(tags, span.tag);
            }
            // Using max keeps pos from moving backwards if spans overlap.
            pos = Math.max(pos, end);
        }
        if (pos < s.length()) {
            pending.append(s.subSequence(pos, s.length()));
        }

        String rest = pending.toString();
        // When spaces are allowed, only a newline ends a tag; otherwise a space ends it too.
        String separators = mSpacesAllowed ? "\n" : "\n ";
        int last = -1;
        for (int i = 0; i < rest.length(); i++) {
            // Each separator commits the text since the previous one. With spaces not allowed, "ab
            // cd" commits "ab" and leaves "cd" pending.
            if (separators.indexOf(rest.charAt(i)) >= 0) {
                addTag(tags, rest.substring(last + 1, i));
                last = i;
            }
        }
        // last stays -1 when no separator was found, so the whole string remains pending.
        rest = rest.substring(last + 1);
        if (commitPending) {
            addTag(tags, rest);
            rest = "";
        }

        boolean changed = !tags.equals(mTags);
        // Also rebuild when a separator was consumed, when pending text was committed, or when the
        // chip count differs from the tag count (a chip was broken or a duplicate dropped).
        // Afterwards the text matches mTags.
        boolean needRebuild = changed || last >= 0 || commitPending || ordered.size() != tags.size();
        mTags.clear();
        mTags.addAll(tags);
        if (needRebuild) {
            // Newlines only act as separators and are never kept in the pending text.
            rebuild(rest.replace("\n", ""));
        }
        if (changed && mListener != null) {
            // The listener gets a copy, so changing it does not touch mTags.
            mListener.onTagsChanged(new ArrayList<>(mTags));
        }
    }

    /**
     * Trims the tag and adds it only if it is non-empty and not already present; null is ignored.
     */
    private static void addTag(List<String> tags, String tag) {
        if (tag == null) {
            return;
        }
        tag = tag.trim();
        if (!tag.isEmpty() && !tags.contains(tag)) {
            tags.add(tag);
        }
    }

    /** 按标签重建文本：每个标签（连同其后的空格）画成一个标签块，最后是正在输入的文字 */
    private void rebuild(String pending) {
        // setText below fires the TextWatcher, which must see this flag set.
        mUpdating = true;
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (String tag : mTags) {
            int start = sb.length();
            sb.append(tag).append(SEPARATOR);
            // The span covers the tag and its trailing space with exclusive bounds, so text typed
            // at either edge stays outside the chip.
            sb.setSpan(new TagSpan(tag), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        sb.append(pending);
        setText(sb);
        // The caret moves to the end so typing continues after the last chip.
        setSelection(length());
        mUpdating = false;
    }

    private static class SpanStartComparator implements Comparator<TagSpan> {
        private final Spannable text;

        SpanStartComparator(Spannable text) {
            this.text = text;
        }

        @Override
        public int compare(TagSpan a, TagSpan b) {
            // Both offsets are non-negative span starts, so the subtraction cannot overflow.
            return text.getSpanStart(a) - text.getSpanStart(b);
        }
    }

    /** 标签块：圆角背景上的标签文字 */
    private class TagSpan extends ReplacementSpan {
        final String tag;

        TagSpan(String tag) {
            this.tag = tag;
        }

        private float padding() {
            // Converts 6dp to pixels on every call, using the view's display metrics.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            // Reserves the text width plus three paddings: two inside the chip and one as the gap
            // after it. The width is measured from the stored tag, not from the characters the
            // span covers. Filling fm with the paint's metrics keeps the line height the same as
            // plain text.
            return Math.round(paint.measureText(tag) + padding() * 3);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            float padding = padding();
            float width = paint.measureText(tag) + padding * 2;
            int oldColor = paint.getColor();
            // The background is inset 2px from the line's top and bottom and uses the padding as
            // its corner radius.
            RectF rect = new RectF(x, top + 2, x + width, bottom - 2);
            paint.setColor(0xFFE0F4FB);
            canvas.drawRoundRect(rect, padding, padding, paint);
            paint.setColor(0xFF35B3E6);
            canvas.drawText(tag, x + padding, y, paint);
            // The paint is shared with the text layout, so its color is put back.
            paint.setColor(oldColor);
        }
    }
}
