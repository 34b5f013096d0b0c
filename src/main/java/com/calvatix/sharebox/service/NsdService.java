/*
 * Finds boxes on the local network in two ways: an mDNS browse that fills a shared map, and an
 * on-demand UDP broadcast-style sweep of the Wi-Fi subnet. init() starts the mDNS chain, which
 * runs browse, then resolve for each found service, then an address query, and stores the result
 * under its boxCode. findBox() looks in that map first and falls back to the UDP sweep on a
 * background thread, passing any hit to the caller's consumer. UDP answers added from outside are
 * kept in a second map, and getServiceList() merges both maps. All state lives in one static
 * instance, so every caller shares the same two maps.
 */
package com.calvatix.sharebox.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.calvatix.framwork.discovery.JcDiscoveryManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.sharebox.Constants.MyApplication;
import com.github.druk.dnssd.BrowseListener;
import com.github.druk.dnssd.DNSSD;
import com.github.druk.dnssd.DNSSDBindable;
import com.github.druk.dnssd.DNSSDException;
import com.github.druk.dnssd.DNSSDService;
import com.github.druk.dnssd.QueryListener;
import com.github.druk.dnssd.ResolveListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过MDNS和UDP扫描发现局域网内的box
 */
@SuppressLint("DefaultLocale")
public class NsdService {
    private static final String TAG = "NsdService";
    /**
     * Destination port for each probe datagram in the UDP sweep.
     */
    public static final int udpPort = 2222;

    /**
     * Eagerly created singleton; the static methods all work on its maps.
     */
    private static final NsdService instance = new NsdService();
    private static final String SERVICE_TYPE = JcDiscoveryManager.NSD_TYPE_BOX;

    /**
     * Formats with String.format before logging, so fmt must match the argument count and types or
     * the call throws.
     */
    static void log(String fmt, Object... objs) {
        JCLog.i(TAG, String.format(fmt, objs));
    }

    /**
     * mDNS results keyed by boxCode; serviceLost also removes by the full service name, and code
     * that reads or writes it synchronizes on the map itself.
     */
    private HashMap<String, ServiceInfo> serviceList = new HashMap<>();
    /**
     * UDP answer entries keyed by boxCode, filled only through addServiceInfo and emptied by
     * clearUdpAnsList, with no lock.
     */
    private HashMap<String, ServiceInfo> udpAnsList = new HashMap<>();
    /**
     * Created in startDiscover and reused by the browse, resolve and query listeners, so init()
     * must run before any of them fire.
     */
    private DNSSD dnssd;


    private NsdService() {
    }

    /**
     * 添加box的udp应答服务
     * @param subServiceName  格式:boxCode|boxSN
     * @param host            box的ip地址
     * @param port            box服务端口
     */
    public static void addServiceInfo(String subServiceName, InetAddress host, int port, String boxName,HashMap<String, String> attrs) {
        // Requires the "boxCode|boxSN" form: a name without '|' leaves codes with one element and
        // codes[1] throws ArrayIndexOutOfBoundsException.
        String[] codes = subServiceName.split("\\|");
        ServiceInfo serviceInfo = new ServiceInfo("", codes[0], host, port, codes[1],boxName,attrs);
        HashMap<String, ServiceInfo> map = instance.serviceList;
        // Keyed by boxCode, so a later answer for the same box replaces the earlier one.
        instance.udpAnsList.put(serviceInfo.boxCode, serviceInfo);
    }

    public static void clearUdpAnsList() {
        instance.udpAnsList.clear();
    }

    public static void findBox(String boxCode, ServiceConsumer consumer) {
        // Runs the lookup off the caller's thread because the UDP fallback can block for about
        // three seconds; consume() is therefore called on this new thread.
        Thread thread = new Thread(() -> {
            JCLog.i(TAG, String.format("start searching box %s ...", boxCode));
            // getService only searches the mDNS map, so entries added through addServiceInfo do
            // not short-circuit the UDP sweep.
            ServiceInfo ret = getService(boxCode);
            if (ret == null) {
                JCLog.i(TAG, String.format("searching box %s : not found in service map, run UDP scan...", boxCode));
                ret = lanUdpScan(boxCode);
            }

            if (ret != null) {
                JCLog.i(TAG, String.format("searching box %s : found box at %s", boxCode, ret.getHost().getHostAddress()));
                consumer.consume(ret);
            } else {
                // On a miss the consumer is never called, so callers get no failure callback.
                JCLog.i(TAG, String.format("searching box %s : timeout", boxCode));
            }
        }, "NsdFindThread " + boxCode);

        thread.start();
    }

    public static ServiceInfo getService(String bid) {
        if (bid == null) {
            return null;
        } else {
            // Locks the same map object the mDNS listeners lock, so the scan cannot see a
            // half-applied put or remove.
            synchronized (instance.serviceList) {
                Iterator<Map.Entry<String, ServiceInfo>> iterator = instance.serviceList.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, ServiceInfo> item = iterator.next();
                    ServiceInfo value = item.getValue();
                    // Matches on the stored boxCode rather than the map key, and TextUtils.equals
                    // treats two nulls as equal, although bid is already non-null here.
                    if (value != null && TextUtils.equals(bid, value.getBoxCode())) {
                        return value;
                    }
                }
            }

            return null;
        }
    }

    /**
     * 返回mdns和udp应答得到的全部服务
     */
    public static List<ServiceInfo> getServiceList() {
        // Starts from a copy of the mDNS map, then putAll lets a UDP entry with the same boxCode
        // replace the mDNS one.
        HashMap<String, ServiceInfo> allServices = new HashMap<>(instance.serviceList);
        allServices.putAll(instance.udpAnsList);
        ArrayList<ServiceInfo> ret = new ArrayList<>();
        for(Map.Entry<String, NsdService.ServiceInfo> entry: allServices.entrySet()) {
            ret.add(entry.getValue());
        }
        return ret;
    }

    /**
     * 初始化nsd服务,开始mdns扫描
     */
    public static void init(Context context) {
        JCLog.i(TAG, "init()");
        // Each call builds a new DNSSD instance and clears the mDNS map before browsing again.
        instance.startDiscover(context);
    }


    /**
     * UDP 协议扫描
     */
    private static ServiceInfo lanUdpScan(String boxCode) {
        // try-with-resources closes the socket on every return path, including the early exit when
        // no Wi-Fi network exists.
        try (DatagramSocket udpSocket = new DatagramSocket()) {

            // step1. 先判断是否有wifi连接，没有则返回
            Context ctx = MyApplication.getInstance().getApplicationContext();
            ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean hasWiFi = false;
            // Stops at the first network whose type is Wi-Fi; if none is found the sweep is
            // skipped, because the subnet is taken from the Wi-Fi connection below.
            for (Network network : manager.getAllNetworks()) {
                NetworkInfo networkInfo = manager.getNetworkInfo(network);
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    hasWiFi = true;
                    break;
                }
            }

            if (!hasWiFi) {
                log("NO WIFI NETWORK FOUND, EXIT UDP SCAN");
                return null;
            }

            WifiManager wifiMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            // The int address is written with native byte order so the array holds the octets in
            // address order on the device, making index 3 the last octet.
            int ip = wifiMgr.getConnectionInfo().getIpAddress();

            //转换为byte数组
            byte ipByteArray[] = new byte[4];
            ByteBuffer buffer = ByteBuffer.wrap(ipByteArray);
            buffer.order(ByteOrder.nativeOrder());
            buffer.putInt(ip);

            byte sendData[] = new byte[1];
            // The one-byte payload is the current environment value; the reply filter below checks
            // the same value again.
            sendData[0] = (byte) JCHost.getEnv();

            log("run udp scan from %s", InetAddress.getByAddress(ipByteArray));

            for (int i = 1; i < 254; ++i) {
                ipByteArray[3] = (byte) i;
                try {
                    InetAddress addr = InetAddress.getByAddress(ipByteArray);
                    udpSocket.send(new DatagramPacket(sendData, sendData.length, addr, udpPort));

                } catch (IOException e) {
                    // A failed send to one address is logged and the loop moves on to the next
                    // host.
                    e.printStackTrace();
                }
            }

            log("waiting for udp scan response...");
            // 监听UDP端口,直到超时或找到目标box
            byte recvData[] = new byte[65536];
            // A single 3000 ms deadline covers every reply, not each receive separately.
            long deadline = SystemClock.elapsedRealtime()+3000;
            while (true) {
                // The remaining time is recomputed on each pass. A reply that arrives at 1200 ms
                // leaves 1800 ms for the next receive.
                int timeout = (int) (deadline - SystemClock.elapsedRealtime());
                if(timeout<=0) {
                    break;
                }
                udpSocket.setSoTimeout(timeout);
                DatagramPacket recvPacket = new DatagramPacket(recvData, recvData.length);
                // When the timeout expires, receive throws SocketTimeoutException, which leaves
                // the loop through the outer catch. That catch logs it and returns null.
                udpSocket.receive(recvPacket);//默认UDP未收到数据会出现阻塞，此处也不例外
                String recvStr = new String(recvPacket.getData(), 0, recvPacket.getLength());
                // 接收到的recvStr为JSON,包含env,name,port,boxName等字段

                try {
                    JSONObject json = new JSONObject(recvStr);
                    String name = json.getString("name");
                    String[] codes = name.split("\\|");
                    // Replies whose name does not split into exactly boxCode and boxSN are
                    // skipped.
                    if (codes.length != 2) {
                        continue;
                    }
                    String boxCode_ = codes[0];
                    String boxSN = codes[1];
                    int port = json.getInt("port");
                    String boxName = "";
                    if (!TextUtils.isEmpty(json.optString("boxName"))) {
                        boxName = json.optString("boxName");

                    }
                    int env = json.getInt("env");
                    // Replies from a box in another environment are ignored, even if the boxCode
                    // matches.
                    if (env != JCHost.getEnv())
                        continue;

                    // Copies every JSON field as a string into attrs, so keys such as hasAdmin
                    // reach ServiceInfo.
                    HashMap<String, String> attrs = new HashMap<>();
                    Iterator<String> keyIterator = json.keys();
                    while (keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        String value = json.optString(key);
                        attrs.put(key, value);
                    }
                    ServiceInfo serviceInfo = new ServiceInfo("", boxCode_, recvPacket.getAddress(), port, boxSN, boxName, attrs);

                    // Returns on the first reply for the wanted box. Valid replies from other
                    // boxes are parsed and then dropped, not stored.
                    if (serviceInfo.getBoxCode().equals(boxCode)) {
                        return serviceInfo;
                    }
                } catch (JSONException e) {
                    // Invalid JSON, or a missing name, port or env field, skips only that reply,
                    // and waiting continues.
                    e.printStackTrace();
                }
            }

            return null;
        } catch (Exception e) {
            log("udp scan exception %s", e);
        }
        return null;
    }

    public interface ServiceConsumer {
        /**
         * Called once on the findBox thread, and only when the box is found.
         */
        void consume(ServiceInfo serviceInfo);
    }

    private void startDiscover(Context context) {
        JCLog.i(TAG, "startDiscover() before dnssd.browse");
        // DNSSDBindable binds to the platform mDNS daemon through the given context.
        dnssd = new DNSSDBindable(context);

        // Clears old results before the new browse, so entries from an earlier init() do not
        // survive.
        synchronized (serviceList) {
            serviceList.clear();
        }

        try {
            // Results arrive asynchronously through JcboxBrowseListener; this call only starts the
            // browse.
            dnssd.browse(SERVICE_TYPE, new JcboxBrowseListener());
        } catch (DNSSDException e) {
            JCLog.e(TAG, e.toString());
        }
    }

    /**
     * One discovered box: its address, port, code, serial, name and TXT/JSON attributes. It is
     * built by both the mDNS and the UDP paths.
     */
    public static class ServiceInfo {
        private InetAddress host;//搜索到的box的IP
        private int port;//搜索到的box的端口
        private String boxCode;//搜索到的box的码
        private String type;
        private HashMap<String, String> attr;
        public String boxSN;
        public String boxName;
        public String hasAdmin;


        public ServiceInfo(String serviceType, String boxCode, InetAddress host, int port, String boxSn , String boxName, Map<String, String> attrMap) {
            this.type = serviceType;
            this.boxCode = boxCode;
            this.host = host;
            this.port = port;
            this.boxSN = boxSn;
            // The copy means later changes to the caller's map do not affect this object.
            this.attr = new HashMap<>(attrMap);
            this.boxName = boxName;
            // hasAdmin is still null at this point, so it is always taken from the attributes when
            // attrMap is non-null.
            if(attrMap!=null&&TextUtils.isEmpty(hasAdmin)){
                hasAdmin = attrMap.get("hasAdmin");
            }
        }

        public Map<String, String> getAttributes() {
            // Returns a copy, so callers cannot change the stored attributes.
            return new HashMap<>(attr);
        }

        public String getBoxCode() {
            return boxCode;
        }

        public String getBoxName() {
            return boxName;
        }


        public String getHasAdmin() {
            return hasAdmin;
        }
        public InetAddress getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public String getServiceType() {
            return type;
        }

        public String getTxtRecord() {
           // Produces "key=value " with a trailing space after each pair, for example "port=80
           // boxName=A ". The pair order follows HashMap iteration and is not fixed.
           StringBuilder builder =  new StringBuilder();
            for(String key:attr.keySet()){
                builder.append(key).append("=").append(attr.get(key)).append(" ");
            }
            return builder.toString();
        }

        public void setBoxName(String boxName) {
            this.boxName = boxName;
        }

        public void setHasAdmin(String hasAdmin) {
            this.hasAdmin = hasAdmin;
        }

        /**
         * Package-private; the mDNS query listener uses it to update the address of an entry that
         * already exists.
         */
        void setHost(InetAddress host) {
            this.host = host;
        }

        @Override
        public String toString() {
            return "ServiceInfo{" +
                    "host=" + host +
                    ", port=" + port +
                    ", boxCode='" + boxCode + '\'' +
                    ", type='" + type + '\'' +
                    ", attr=" + attr +
                    ", boxSN='" + boxSN + '\'' +
                    ", boxName='" + boxName + '\'' +
                    '}';
        }
    }

    /**
     * First stage of the mDNS chain: each found service starts a resolve, and each lost service
     * removes its entry.
     */
    private class JcboxBrowseListener implements BrowseListener {
        @Override
        public void operationFailed(DNSSDService browser, int errorCode) {
            JCLog.e(TAG, String.format("browse failure:%n\t%s%n\terrcode:%d", browser, errorCode));
        }

        @Override
        public void serviceFound(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain) {
            JCLog.d(TAG, String.format("browse found:%n\ttype:%s%n\tname:%s%n\tdomain:%s%n\tflags/ifIndex:%x/%d", regType, serviceName, domain, flags, ifIndex));
            try {
                // A separate resolve listener carries the service name, because the later query
                // callback only gets the host name.
                dnssd.resolve(flags, ifIndex, serviceName, regType, domain, new JcboxResolveListener(serviceName));
            } catch (DNSSDException e) {
                JCLog.e(TAG, e.toString());
            }
        }

        @Override
        public void serviceLost(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain) {
            JCLog.d(TAG, String.format("browse lost:%n\ttype:%s%n\tname:%s%n\tdomain:%s%n\tflags/ifIndex:%x/%d", regType, serviceName, domain, flags, ifIndex));

            // The map key is the boxCode, so removing by the '|'-prefix is what actually drops the
            // entry. The remove by full name covers any key stored that way.
            String code = serviceName.split("\\|")[0];
            synchronized (serviceList) {
                serviceList.remove(serviceName);
                serviceList.remove(code);
            }
        }
    }

    /**
     * Second stage: turns a service name into a host name, port and TXT map, then asks for the
     * host's address.
     */
    private class JcboxResolveListener implements ResolveListener {
        private String serviceName;

        JcboxResolveListener(String serviceName) {
            this.serviceName = serviceName;
        }

        @Override
        public void operationFailed(DNSSDService resolver, int errorCode) {
            JCLog.e(TAG, String.format("resolve failure:%n\t%s%n\terrcode:%d", resolver, errorCode));
        }

        @Override
        public void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullname, String hostname, int port, Map<String, String> txtRecord) {
            JCLog.d(TAG, String.format("resolve done:%n\tresolver:%s%n\tfull name:%s%n\thost name:%s%n\tport:%d%n\tflags/ifIndex:%x/%d%nMap:%s", resolver, fullname, hostname, port, flags, ifIndex, txtRecord.toString()));
            // Stops the resolve after the first answer, so each service gets only one address
            // query.
            resolver.stop();

            JcboxQueryListener queryListener = new JcboxQueryListener(serviceName, port, txtRecord);
            try {
                // Uses rrtype 1 and rrclass 1, the standard DNS A record in class IN, so rdata
                // below is a 4-byte IPv4 address.
                dnssd.queryRecord(0, ifIndex, hostname, 1, 1, queryListener);
            } catch (DNSSDException e) {
                JCLog.e(TAG, e.toString());
            }
        }
    }

    /**
     * Last stage: turns the address answer into a ServiceInfo stored in serviceList.
     */
    private class JcboxQueryListener implements QueryListener {
        private String serviceName;
        private int port;
        private Map<String, String> txtRecord;

        JcboxQueryListener(String serviceName, int port, Map<String, String> txtRecord) {
            this.serviceName = serviceName;
            this.port = port;
            this.txtRecord = txtRecord;
        }

        @Override
        public void operationFailed(DNSSDService query, int errorCode) {
            JCLog.e(TAG, String.format("query failure:%n\t%s%n\terrcode:%d", query, errorCode));
        }

        @Override
        public void queryAnswered(DNSSDService query, int flags, int ifIndex, String fullname, int rrtype, int rrclass, byte[] rdata, int ttl) {
            // Stops after the first answer, so later answers for the same host are not handled.
            query.stop();
            try {
                InetAddress addr = InetAddress.getByAddress(rdata);
                JCLog.d(TAG, String.format("query answer:%n\tquery:%s%n\tfull name:%s%n\taddr:%s%n\trrtype/rrclass:%d/%d%n\tflags/ifIndex:%x/%d", query, fullname, addr, rrtype, rrclass, flags, ifIndex));

                // Splits on '|', space or '('. For example, "ABC|SN1 (2)" gives codes[0]="ABC" and
                // codes[1]="SN1".
                String[] codes = serviceName.split("[| (]");
                if (codes.length < 2 )
                    return;

                String boxSN = codes[1];
                String boxCode = codes[0];
                String boxName = txtRecord.get("boxName");


                //判断是否为以前静态内存中保存的box
                synchronized (serviceList) {
                    // A box that is already known keeps its original port, attributes and name;
                    // only its address is updated when it changes.
                    ServiceInfo serviceInfo = serviceList.get(boxCode);
                    if (serviceInfo == null) {
                        serviceInfo = new ServiceInfo(SERVICE_TYPE, boxCode, addr, port, boxSN, boxName, txtRecord);
                        serviceList.put(boxCode, serviceInfo);

                    } else if (!serviceInfo.getHost().equals(addr)) {
                        serviceInfo.setHost(addr);
                    }
                }
            } catch (UnknownHostException e) {
                // Thrown when rdata is not a valid IPv4 or IPv6 address length; the answer is then
                // dropped.
                JCLog.e(TAG, e.toString());
            }
        }
    }
}
