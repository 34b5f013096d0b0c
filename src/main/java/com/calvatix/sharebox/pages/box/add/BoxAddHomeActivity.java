/*
 * Searches the local Wi-Fi subnet for boxes and moves the screen among three states while it does.
 * A search turns Wi-Fi on if needed and takes the first three octets of the phone's IPv4 address.
 * On a timer thread it then sends a one-byte probe to hosts .1 to .253 on UDP port 2222 and
 * gathers replies until three seconds pass with none. Matching replies go to NsdService, and the
 * list it returns is copied into foundServices. A message to uiHandler then stops the timer, ends
 * the scan animation, and either opens the result list or shows the retry state; the other buttons
 * open manual adding, or a code scan once its permission group is granted.
 */
package com.calvatix.sharebox.pages.box.add;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.annotation.Route;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.StatusBarUtils;
import com.calvatix.sharebox.entity.udpbean.UDPEntity;
import com.calvatix.sharebox.pages.PageNavigator;
import com.calvatix.sharebox.permission.PermissionConstants;
import com.calvatix.sharebox.service.NsdService;
import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@Route
public class BoxAddHomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Opened anew for each search and closed in the finally block of searchByUDP.
     */
    private DatagramSocket socket;
    private WifiManager wifiManager;
    private Timer searchTimer;
    /**
     * First three octets of the Wi-Fi IPv4 address in WifiInfo's int form, with the last octet's
     * byte zeroed; searchByUDP ORs each host number into that byte.
     */
    private int subnetPrefix;
    private RelativeLayout searchButton;
    private RelativeLayout addButton;
    private TextView searchingTitle;
    private TextView searchButtonText;
    private ImageView scanIcon;
    private Animation scanAnimation;

    /**
     * Runs on the thread that created the activity and gets one message per search, sent by the
     * timer task after searchByUDP returns, so foundServices is already refilled when it is read
     * here.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cancelling the timer here stops its 50 s repeat, so one start yields one search.
            if (msg.what == 1) {
                scanIcon.clearAnimation();
                searchTimer.cancel();
            }

            // A non-empty result opens the list screen; an empty one shows page 3, whose button
            // gets the continue_searching label.
            if (foundServices.size() != 0) {
                scanIcon.clearAnimation();
                showPage(2);
                PageNavigator.toSearchResult(BoxAddHomeActivity.this);
            } else {
                scanIcon.clearAnimation();
                showPage(3);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Refilled from NsdService's service list at the end of every searchByUDP run; only its size
     * is read in this class.
     */
    private ArrayList<NsdService.ServiceInfo> foundServices = new ArrayList<>();

    @Override
    public void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_searching_test);
        scanAnimation = AnimationUtils.loadAnimation(this, R.anim.repeat);
        initViews();
        showPage(2);
    }

    @Override
    protected void setStatusBar() {
        setStatusBarForImmersionMode();
        StatusBarUtils.setStatusBarColor(this, R.color.colorBoxSearchNavigationBar);
    }

    private void loadSubnetPrefix() {
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        int ip = wifiinfo.getIpAddress();
        subnetPrefix = ip & 0x00FFFFFF;
    }

    /**
     * Only requests that Wi-Fi be switched on; the request does not wait for the radio to come up,
     * so the check that follows in startSearching can still see it off.
     */
    private void enableWifi() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    private void initViews() {
        searchButton = findViewById(R.id.searching_button);
        searchingTitle = findViewById(R.id.searching_title);
        searchButtonText = findViewById(R.id.searching_button_text);
        scanIcon = findViewById(R.id.searching_scan);
        addButton = findViewById(R.id.add_button);

        searchButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ll_code).setOnClickListener(this);
        findViewById(R.id.add_button).setOnClickListener(this);

        // An intent carrying any non-empty startSearching extra begins a search as soon as the
        // views are bound.
        Intent intent = getIntent();
        if(intent != null){
            String searchIntent = intent.getStringExtra("startSearching");
            if(!TextUtils.isEmpty(searchIntent)){
                startSearching();
            }
        }
    }

    /**
     * Reads the int low byte first, matching WifiInfo's layout; the shift binds tighter than the
     * mask, so the last term is the top byte.
     */
    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    private void startSearching() {
        enableWifi();
        // When Wi-Fi is still reported off, only a toast is shown and the screen keeps its current
        // page.
        if (!wifiManager.isWifiEnabled()) {
            JCToast.show("请打开WLAN在局域网下搜索");
        } else {
            loadSubnetPrefix();
            scanIcon.startAnimation(scanAnimation);
            showPage(1);
            // A new Timer per search; its task runs at once on the timer's own thread, which keeps
            // the blocking UDP work off the UI thread.
            searchTimer = new Timer();
            TimerTask searchTask = new TimerTask() {
                @Override
                public void run() {
                    searchByUDP();

                    Message message = new Message();
                    message.what = 1;
                    uiHandler.sendMessage(message);
                }
            };
            searchTimer.schedule(searchTask, 0, 50000);
        }
    }

    /**
     * Page 1 hides both buttons while a search runs, page 2 is the idle state with the start
     * label, and page 3 follows an empty search with the continue label; any other number changes
     * nothing.
     */
    private void showPage(int page) {
        switch (page) {
            case 1:
                addButton.setVisibility(View.INVISIBLE);
                searchButton.setVisibility(View.INVISIBLE);
                searchingTitle.setVisibility(View.VISIBLE);
                break;
            case 2:
                addButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                searchingTitle.setVisibility(View.GONE);
                searchButtonText.setText(getResources().getString(R.string.start_searching));
                break;
            case 3:
                addButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                searchingTitle.setVisibility(View.GONE);
                searchButtonText.setText(getResources().getString(R.string.continue_searching));
                break;
            default:

                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair 303/303 restarts the search; every other result is ignored.
        if (requestCode == 303 &&
                resultCode == 303) {
            startSearching();

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.searching_button:
                startSearching();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.ll_code:
                // Request type 7 links this permission request to the two callbacks below, which
                // open the scanner or show the camera-denied toast.
                requestPermission(this, 7,
                        new String[][]{PermissionConstants.PermissionGroup.QRCODE});
                break;
            case R.id.add_button:
                PageNavigator.toAddBox(this);
                break;
        }
    }

    @Override
    protected void onPermissionGrantedAction(int requestType) {
        if (7 == requestType) {
            PageNavigator.toScanCode(this);
        }
    }

    @Override
    public void shouldShowRationalAction(int requestType, String[] permissions) {
        if (7 == requestType) {
            JCToast.show(getResources().getString(R.string.permission_camera_denied));
        }
    }

    /**
     * Blocks for the whole search, so it must run off the UI thread. Every failure is caught and
     * printed, and the finally block refreshes foundServices even when the socket cannot be
     * opened.
     */
    public void searchByUDP() {
        try {
            NsdService.clearUdpAnsList();
            socket = new DatagramSocket();
            // probe every host of the local subnet with the current environment id
            byte[] data = new byte[1];
            // The cast keeps only the low 8 bits of the environment id.
            data[0] = (byte) JCHost.getEnv();

            byte[] packet = new byte[1024 * 64];
            // Targets hosts 1 to 253. Example: with prefix 192.168.1 and i = 5, i << 24 fills the
            // top byte and the target is 192.168.1.5. A send that fails skips only that host.
            for (int i = 1; i < 254; i++) {
                try {
                    InetAddress addr = InetAddress.getByName(intToIp(subnetPrefix | i << 24));
                    DatagramPacket outpacket = new DatagramPacket(data, data.length, addr, 2222);
                    socket.send(outpacket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This loop ends only through an exception, normally the 3 s receive timeout
            // after the last reply. A reply that fails to parse is skipped.
            while (true) {
                // The timeout is set before every receive, so each reply restarts the 3 s window.
                socket.setSoTimeout(3000);
                // The 64 KiB buffer is reused for every reply; only the first getLength bytes
                // belong to the current one.
                DatagramPacket datagramPacket = new DatagramPacket(packet, packet.length);
                socket.receive(datagramPacket);
                try {
                    String msg = new String(datagramPacket.getData(), 0, datagramPacket.getLength());

                    Gson gson = new Gson();
                    UDPEntity udpEntity = gson.fromJson(msg, UDPEntity.class);
                    JCLog.d("BoxAddHomeActivity", "udpEntity=======|" + udpEntity.getEnv() + ":" + datagramPacket.getAddress().getHostAddress() + ":" + udpEntity.getPort() + "|" + udpEntity.getAccept() + "|" + udpEntity.getHasAdmin() + "|" + udpEntity.getName() + "|" + udpEntity.getBoxName());

                    // Replies from another environment are logged but not stored; stored entries
                    // take the sender address from the packet, not from the reply body.
                    if (udpEntity.getEnv() == JCHost.getEnv()) {
                        InetAddress remoteSocketAddr = datagramPacket.getAddress();
                        HashMap<String, String> keyVal = new HashMap<String, String>();
                        keyVal.put("accept", udpEntity.getAccept());
                        keyVal.put("hasAdmin", udpEntity.getHasAdmin());
                        NsdService.addServiceInfo(udpEntity.getName(), remoteSocketAddr, udpEntity.getPort(), udpEntity.getBoxName(), keyVal);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
            // Also runs after the receive timeout, so foundServices holds whatever NsdService
            // returns after this run.
            foundServices.clear();
            foundServices.addAll(NsdService.getServiceList());
        }
    }
}
