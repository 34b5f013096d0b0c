/*
 * Lists addable devices in a two-column grid, split into a camera tab and a sensor tab, and passes
 * the tapped entry to PageNavigator.toDeviceSearch. setContent finds the views, fills the two
 * per-tab lists with fixed entries and selects the camera tab. Tapping a tab header calls
 * setOnType, which toggles the tab marker views and hands that tab's list to the inner adapter.
 * The adapter keeps its own copy of the list and draws an icon chosen by type, the name and the
 * model for each entry.
 */
package com.calvatix.sharebox.pages.iot;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.PageNavigator;
import app.camera.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class IotAddDeviceActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "IotAddDeviceActivity";

    private RelativeLayout cameraLayout;
    private RelativeLayout sensorLayout;
    private View cameraBlank;
    private View sensorBlank;
    private RecyclerView deviceList;
    private DeviceAdapter adapter;
    private RelativeLayout tipLayout;
    /**
     * These are the per-tab backing lists: type 1 entries go in cameraItems and type 2 in
     * sensorItems. The adapter copies them, so editing a list after setOnType changes nothing on
     * screen until setOnType runs again.
     */
    List<DeviceInfo> sensorItems = new ArrayList<>();
    List<DeviceInfo> cameraItems = new ArrayList<>();

    /**
     * Fills both lists with fixed DeviceInfo entries: two of type 1 (models C9F and TL-IPC44AN-4)
     * and one of type 2 (model N03). Each list is cleared before adding, so calling this a second
     * time still leaves two cameras and one sensor rather than doubling them.
     */
    private void initSampleDevices() {
        DeviceInfo item1 = new DeviceInfo();
        item1.setType(1); //1:摄像头 2：传感器
        item1.setTypeName("摄像机");
        item1.setDeviceType("P101");
        item1.setDeviceModel("C9F");
        item1.setDeviceName("IPCAM");
        item1.setRemark("客厅的摄像头");
        item1.setDeviceProduct("IPCAM");
        item1.setDeviceId("设备唯一标识");
        item1.setMacAddr("设备mac地址");
        item1.setIpAddr("设备IP地址");
        item1.setAddTime(0);


        DeviceInfo item2 = new DeviceInfo();
        item2.setType(1); //1:摄像头 2：传感器
        item2.setTypeName("摄像机");
        item2.setDeviceType("P102");
        item2.setDeviceModel("TL-IPC44AN-4");
        item2.setDeviceName("TPLINK");
        item2.setRemark("客厅的摄像头");
        item2.setDeviceProduct("TPLink");
        item2.setDeviceId("设备唯一标识");
        item2.setMacAddr("设备mac地址");
        item2.setIpAddr("设备IP地址");
        item2.setAddTime(0);

        cameraItems.clear();
        cameraItems.add(item1);
        cameraItems.add(item2);

        DeviceInfo sensorItem1 = new DeviceInfo();
        sensorItem1.setType(2); //1:摄像头 2：传感器
        sensorItem1.setTypeName("传感器");
        sensorItem1.setDeviceType("P201");
        sensorItem1.setDeviceModel("N03");
        sensorItem1.setDeviceName("温湿度传感器");
        sensorItem1.setRemark("客厅温湿度");
        sensorItem1.setDeviceProduct("AB");
        sensorItem1.setDeviceId("设备唯一标识");
        sensorItem1.setMacAddr("设备mac地址");
        sensorItem1.setIpAddr("设备IP地址");
        sensorItem1.setAddTime(0);

        sensorItems.clear();
        sensorItems.add(sensorItem1);
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_type_list);
        cameraLayout = findViewById(R.id.rl_camera);
        sensorLayout = findViewById(R.id.rl_sensor);
        cameraBlank = findViewById(R.id.blank_camera);
        sensorBlank = findViewById(R.id.blank_sensor);
        cameraLayout.setOnClickListener(this);
        sensorLayout.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        deviceList = findViewById(R.id.rv_device);
        adapter = new DeviceAdapter();
        // With two columns per row, the two camera entries share one row and the single sensor
        // entry sits alone in the first column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        deviceList.setLayoutManager(layoutManager);
        deviceList.setAdapter(adapter);

        // The adapter must be created and attached before this point, because setOnType
        // immediately calls adapter.setItems and toggles cameraBlank and sensorBlank; moving these
        // calls above the lookups would hit null fields.
        initSampleDevices();

        // 默认显示摄像机类型
        setOnType(1);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * A value of 1 selects the camera marker and list, and any other value, not only 2, falls into
     * the sensor branch. GONE rather than INVISIBLE makes the hidden marker give up its layout
     * space as well.
     */
    public void setOnType(int type) {

        if (type == 1) {
            cameraBlank.setVisibility(View.VISIBLE);
            sensorBlank.setVisibility(View.GONE);
            adapter.setItems(cameraItems);
        } else {
            cameraBlank.setVisibility(View.GONE);
            sensorBlank.setVisibility(View.VISIBLE);
            adapter.setItems(sensorItems);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_camera: {
                setOnType(1);
            }
            break;

            case R.id.rl_sensor: {
                setOnType(2);
            }
            break;

            case R.id.back: {
                onBackPressed();
            }
            break;
        }
    }

    private class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
        private List<DeviceInfo> items = new ArrayList<>();

        private void openDetail(DeviceInfo mainItem, View rootView) {
            PageNavigator.toDeviceSearch(IotAddDeviceActivity.this,  mainItem);
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            DeviceInfo item = items.get(position);

            if (item.getType() == 1) {
                holder.icon.setImageResource(R.mipmap.camera_icon);
            } else {
                holder.icon.setImageResource(R.mipmap.sensor_icon);
            }

            holder.nameView.setText(item.getDeviceName());
            holder.modelView.setText(item.getDeviceModel());

            // The listener is set again on every bind because holders are recycled across
            // positions. The lambda captures this position's item, so a reused row opens the entry
            // it currently shows.
            holder.rootView.setOnClickListener(view -> {
                openDetail(item, view);
            });

        }

        @Override
        @NonNull
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_adapter, parent, false);
            return new DeviceViewHolder(inflated);
        }

        /**
         * Copies the given entries into the adapter's own list and redraws every row with
         * notifyDataSetChanged. An empty list clears the grid, while a null list throws at addAll.
         */
        @SuppressLint("CheckResult")
        public void setItems(List<DeviceInfo> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class DeviceViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            TextView nameView;
            TextView modelView;
            ImageView icon;

            public DeviceViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon_device);
                nameView = itemView.findViewById(R.id.device_name);
                modelView = itemView.findViewById(R.id.company_name);
                rootView = itemView;
            }

        }
    }


}
