package mellevex.wormhole.replica;

/**
 * A replica server, with the url of its Wormhole service.
 */
public class ReplicaDevice {

  String id;

  String url;

  public ReplicaDevice(String id, String url) {
    this.id = id;
    this.url = url;
  }

  public String getId() {
    return id;
  }

  public String getUrl() {
    return url;
  }
}
