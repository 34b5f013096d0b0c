/*
 * Gives typed access to the setup_wlan_activity layout, a LinearLayout root holding two list
 * views, two buttons, a selected device label and text fields for SSID and password. inflate
 * creates the views and hands the root to bind. bind looks up each of the seven children by ID and
 * returns a binding only when all are present; otherwise it throws a NullPointerException naming
 * the first missing ID.
 */
package com.calvatix.sharebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

public final class SetupWlanActivityBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * deviceList and list are both ListView children, told apart only by their IDs.
     */
    @NonNull
    public final ListView deviceList;

    @NonNull
    public final Button fireBtle;

    @NonNull
    public final ListView list;

    @NonNull
    public final EditText password;

    @NonNull
    public final Button scan;

    @NonNull
    public final TextView selectedDevice;

    @NonNull
    public final EditText ssid;

    /**
     * Private; bind is the only path to an instance, so every field is non-null once constructed.
     */
    private SetupWlanActivityBinding(@NonNull LinearLayout rootView, @NonNull ListView deviceList, @NonNull Button fireBtle, @NonNull ListView list,
                                     @NonNull EditText password, @NonNull Button scan, @NonNull TextView selectedDevice, @NonNull EditText ssid) {
        this.rootView = rootView;
        this.deviceList = deviceList;
        this.fireBtle = fireBtle;
        this.list = list;
        this.password = password;
        this.scan = scan;
        this.selectedDevice = selectedDevice;
        this.ssid = ssid;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SetupWlanActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SetupWlanActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only informs layout parameters here; with attachToParent true the root is
        // added below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.setup_wlan_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SetupWlanActivityBinding bind(@NonNull View rootView) {
        int id;
        // With device_list found and fire_btle absent, id is R.id.fire_btle at the break and the
        // message names it.
        missingId:
        {
            id = R.id.device_list;
            ListView deviceList = rootView.findViewById(id);
            if (deviceList == null) {
                break missingId;
            }

            id = R.id.fire_btle;
            Button fireBtle = rootView.findViewById(id);
            if (fireBtle == null) {
                break missingId;
            }

            // The ID name is simply list, used as it stands in the layout.
            id = R.id.list;
            ListView list = rootView.findViewById(id);
            if (list == null) {
                break missingId;
            }

            id = R.id.password;
            EditText password = rootView.findViewById(id);
            if (password == null) {
                break missingId;
            }

            id = R.id.scan;
            Button scan = rootView.findViewById(id);
            if (scan == null) {
                break missingId;
            }

            id = R.id.selected_device;
            TextView selectedDevice = rootView.findViewById(id);
            if (selectedDevice == null) {
                break missingId;
            }

            id = R.id.ssid;
            EditText ssid = rootView.findViewById(id);
            if (ssid == null) {
                break missingId;
            }

            // The root is cast to LinearLayout; any other root type throws ClassCastException.
            return new SetupWlanActivityBinding((LinearLayout) rootView, deviceList, fireBtle, list,
                    password, scan, selectedDevice, ssid);
        }
        // Resources are read only on this failure path, so a successful bind never looks up
        // resource names.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
