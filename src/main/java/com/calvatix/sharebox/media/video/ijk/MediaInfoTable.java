/*
 * Builds a two-column name/value table and appends rows inflated from one of three row layouts:
 * primary rows, secondary rows and section headers. Each row caches its name and value TextViews
 * in a RowHolder stored as the view's tag, so bindValue can later update a row without repeating
 * the view lookups. The root view can be handed to an AlertDialog builder. Rows always go into
 * table, which is either the TableLayout found in the inflated layout or the one passed to the
 * constructor.
 */
package com.calvatix.sharebox.media.video.ijk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calvatix.sharebox.R;

public class MediaInfoTable {
    private Context context;
    public ViewGroup rootView;
    public TableLayout table;

    public MediaInfoTable(Context context) {
        this(context, R.layout.table_media_info);
    }

    /**
     * The layout must contain a view with id table, because every row addition calls
     * table.addView. Inflating with a null parent means the root is only laid out once something
     * attaches it, such as the dialog built by createDialogBuilder.
     */
    public MediaInfoTable(Context context, int layoutId) {
        this.context=context;
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
        table = rootView.findViewById(R.id.table);
    }

    /**
     * Root and table are the same view here, so a dialog built from this instance shows the bare
     * table.
     */
    public MediaInfoTable(Context context, TableLayout tableLayout) {
        this.context=context;
        rootView = tableLayout;
        table = tableLayout;
    }

    public View addRowWithLayout(int rowlayoutId, String name, String value) {
        // Inflating against table with attachToRoot false gives the row layout params that suit
        // the table without attaching it; the explicit addView then attaches it exactly once.
        ViewGroup rowView = (ViewGroup) LayoutInflater.from(context).inflate(rowlayoutId, table, false);
        bindRow(rowView, name, value);
        table.addView(rowView);
        return rowView;
    }

    public View addPrimaryRowById(int nameId, String value) {
        return addPrimaryRow(context.getString(nameId), value);
    }

    public View addPrimaryRow(String name, String value) {
        return addRowWithLayout(R.layout.table_media_info_row1, name, value);
    }

    public View addSecondaryRowById(int nameId, String value) {
        return addSecondaryRow(context.getString(nameId), value);
    }

    public View addSecondaryRow(String name, String value) {
        return addRowWithLayout(R.layout.table_media_info_row2, name, value);
    }

    public View addSectionById(int nameId) {
        return addSection(context.getString(nameId));
    }

    /**
     * Section rows pass a null value, so if the section layout has a value view it is set to empty
     * text.
     */
    public View addSection(String name) {
        return addRowWithLayout(R.layout.table_media_info_section, name, null);
    }

    public AlertDialog.Builder createDialogBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(getRootView());
        return builder;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * A row layout may lack either view, and the setters then skip it without error.
     */
    private static class RowHolder {
        public TextView nameView;
        public TextView valueView;

        public void setName(String name) {
            if (nameView != null)
                nameView.setText(name);
        }

        public void setValue(String value) {
            if (valueView != null)
                valueView.setText(value);
        }
    }

    /**
     * The tag is cast to RowHolder, so a row view must carry no other tag object. Only the first
     * call for a row runs findViewById; later calls reuse the cached holder.
     */
    public RowHolder getRowHolder(View rowView) {
        RowHolder rowHolder = (RowHolder) rowView.getTag();
        if (rowHolder == null) {
            rowHolder = new RowHolder();
            rowHolder.nameView = rowView.findViewById(R.id.name);
            rowHolder.valueView = rowView.findViewById(R.id.value);
            rowView.setTag(rowHolder);
        }
        return rowHolder;
    }

    public void bindRow(View rowView, String name, String value) {
        RowHolder rowHolder = getRowHolder(rowView);
        rowHolder.setName(name);
        rowHolder.setValue(value);
    }

    /**
     * Changes only the value text and leaves the name alone. It is meant for rows already returned
     * by the add methods.
     */
    public void bindValue(View rowView, String value) {
        RowHolder rowHolder = getRowHolder(rowView);
        rowHolder.setValue(value);
    }
}
