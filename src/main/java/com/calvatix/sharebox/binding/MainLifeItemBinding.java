/*
 * Binds the item_main_life_adapter layout, rooted at a RelativeLayout, to thirteen typed child
 * fields. inflate builds the tree and passes its root to bind, which looks up each id in a fixed
 * order. The first miss breaks to a shared error path that throws a NullPointerException naming
 * that id. Only a complete set reaches the private constructor, so no field is null. Several
 * resource ids are spelled differently from the fields they fill, so trace a field to the layout
 * by its id in bind, not by the field name.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvatix.sharebox.R;

public final class MainLifeItemBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final RelativeLayout rootView;

    @androidx.annotation.NonNull
    public final ImageView deviceIcon;

    /**
     * Filled from the id devide_line and typed as plain View, so any kind of view at that id
     * satisfies the lookup.
     */
    @androidx.annotation.NonNull
    public final View dividerLine;

    /**
     * Filled from the id humtext; sensorHumText comes from the separate id sensor_hum_text, and
     * the same split holds for temText and sensorTemText.
     */
    @androidx.annotation.NonNull
    public final TextView humText;

    @androidx.annotation.NonNull
    public final LinearLayout llCamera;

    @androidx.annotation.NonNull
    public final LinearLayout llSensor;

    @androidx.annotation.NonNull
    public final RelativeLayout rlFirstFunction;

    @androidx.annotation.NonNull
    public final RelativeLayout rlSecondFunction;

    @androidx.annotation.NonNull
    public final RelativeLayout rlSensor;

    @androidx.annotation.NonNull
    public final TextView sensorHumText;

    @androidx.annotation.NonNull
    public final TextView sensorTemText;

    @androidx.annotation.NonNull
    public final TextView temText;

    @androidx.annotation.NonNull
    public final TextView tvTitle;

    /**
     * Filled from the id tv_updatetime.
     */
    @androidx.annotation.NonNull
    public final TextView tvUpdateTime;

    /**
     * Arguments are matched by position, and several of them are TextViews next to each other.
     * Swapping two of them in the call from bind would still compile but would put the wrong view
     * in a field. Parameter names follow the ids, for example devideLine goes to dividerLine, and
     * temtext to temText.
     */
    private MainLifeItemBinding(@androidx.annotation.NonNull RelativeLayout rootView, @androidx.annotation.NonNull ImageView deviceIcon, @androidx.annotation.NonNull View devideLine, @androidx.annotation.NonNull TextView humtext, @androidx.annotation.NonNull LinearLayout llCamera, @androidx.annotation.NonNull LinearLayout llSensor, @androidx.annotation.NonNull RelativeLayout rlFirstFunction, @androidx.annotation.NonNull RelativeLayout rlSecondFunction, @androidx.annotation.NonNull RelativeLayout rlSensor, @androidx.annotation.NonNull TextView sensorHumText, @androidx.annotation.NonNull TextView sensorTemText, @androidx.annotation.NonNull TextView temtext, @androidx.annotation.NonNull TextView tvTitle, @androidx.annotation.NonNull TextView tvUpdatetime) {
        this.rootView = rootView;
        this.deviceIcon = deviceIcon;
        this.dividerLine = devideLine;
        this.humText = humtext;
        this.llCamera = llCamera;
        this.llSensor = llSensor;
        this.rlFirstFunction = rlFirstFunction;
        this.rlSecondFunction = rlSecondFunction;
        this.rlSensor = rlSensor;
        this.sensorHumText = sensorHumText;
        this.sensorTemText = sensorTemText;
        this.temText = temtext;
        this.tvTitle = tvTitle;
        this.tvUpdateTime = tvUpdatetime;
    }

    @Override
    @androidx.annotation.NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static MainLifeItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // With a null parent, layout size attributes on the root cannot be turned into
        // LayoutParams. For a view that will go inside a known parent, prefer the three-argument
        // form with attachToParent false.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static MainLifeItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflater returns the RelativeLayout root itself rather than
        // the parent; bind casts that root.
        View root = inflater.inflate(R.layout.item_main_life_adapter, parent, false);
        if (attachToParent) {
            // attachToParent true needs a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static MainLifeItemBinding bind(@androidx.annotation.NonNull View rootView) {
        // id keeps the first view that could not be found, for the error message.
        int id;
        // Worked case: if rl_sensor is missing, the seven lookups before it succeed and id is
        // R.id.rl_sensor at the break. The five lookups after it never run, and the exception
        // names rl_sensor. Reordering these steps changes which id is reported when several are
        // missing.
        missingId: {
            id = R.id.device_icon;
            ImageView deviceIcon = rootView.findViewById(id);
            if (deviceIcon == null) {
                break missingId;
            }
            id = R.id.devide_line;
            View dividerLine = rootView.findViewById(id);
            if (dividerLine == null) {
                break missingId;
            }
            id = R.id.humtext;
            TextView humText = rootView.findViewById(id);
            if (humText == null) {
                break missingId;
            }
            id = R.id.ll_camera;
            LinearLayout llCamera = rootView.findViewById(id);
            if (llCamera == null) {
                break missingId;
            }
            id = R.id.ll_sensor;
            LinearLayout llSensor = rootView.findViewById(id);
            if (llSensor == null) {
                break missingId;
            }
            id = R.id.rl_first_function;
            RelativeLayout rlFirstFunction = rootView.findViewById(id);
            if (rlFirstFunction == null) {
                break missingId;
            }
            id = R.id.rl_second_function;
            RelativeLayout rlSecondFunction = rootView.findViewById(id);
            if (rlSecondFunction == null) {
                break missingId;
            }
            id = R.id.rl_sensor;
            RelativeLayout rlSensor = rootView.findViewById(id);
            if (rlSensor == null) {
                break missingId;
            }
            id = R.id.sensor_hum_text;
            TextView sensorHumText = rootView.findViewById(id);
            if (sensorHumText == null) {
                break missingId;
            }
            id = R.id.sensor_tem_text;
            TextView sensorTemText = rootView.findViewById(id);
            if (sensorTemText == null) {
                break missingId;
            }
            id = R.id.temtext;
            TextView temText = rootView.findViewById(id);
            if (temText == null) {
                break missingId;
            }
            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }
            id = R.id.tv_updatetime;
            TextView tvUpdateTime = rootView.findViewById(id);
            if (tvUpdateTime == null) {
                break missingId;
            }
            // Throws ClassCastException if the root view is not a RelativeLayout, a case the null
            // checks do not cover.
            return new MainLifeItemBinding((RelativeLayout) rootView, deviceIcon, dividerLine, humText,
                    llCamera, llSensor, rlFirstFunction, rlSecondFunction, rlSensor, sensorHumText,
                    sensorTemText, temText, tvTitle, tvUpdateTime);
        }
        // Reached only through a break; getResourceName turns the failing int id into its name for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
