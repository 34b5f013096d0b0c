/*
 * Holds one advertised service entry as Gson fills it from JSON: its type, name, version and port.
 */
package app.box.model;

public class SupportedServiceInfo {
    private String type;
    private String name;
    private int serviceVersion;
    private int port;

    public String getEndpoint() {
        return type + "@" + serviceVersion + "." + name;
    }

    public String getName() {
        return name;
    }

    public int getServiceVersion() {
        return serviceVersion;
    }

    public int getPort() {
        return port;
    }

    public String getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setServiceVersion(int version) {
        this.serviceVersion = version;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SupportedServiceInfo{" +
                "type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", serviceVersion=" + serviceVersion +
                ", port=" + port +
                '}';
    }
}
