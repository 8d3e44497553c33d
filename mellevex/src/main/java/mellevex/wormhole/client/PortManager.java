package mellevex.wormhole.client;

import com.calretro.iface.wormhole.WormholePortType;
import com.calretro.iface.wormhole.WormholeService;

import mellevex.wormhole.replica.ReplicaDevice;

import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

/**
 * Ports of the Wormhole service, one per replica (and its url), reused by every client.
 */
public class PortManager {

  static final QName SERVICE_NAME = new QName("http://iface.calretro.com/wormhole/", "WormholeService");

  private final ConcurrentHashMap<String, WormholePortType> ports = new ConcurrentHashMap<String, WormholePortType>();

  public WormholePortType getPort(ReplicaDevice device) {
    return ports.computeIfAbsent(device.getId() + "@" + device.getUrl(), key -> newPort(device));
  }

  /** A new port whose endpoint address is the replica's url */
  public WormholePortType newPort(ReplicaDevice device) {
    WormholePortType port = new WormholeService(WormholeService.class.getResource("WormholeService.wsdl"), SERVICE_NAME).getWormholePort();
    ((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, device.getUrl());
    return port;
  }
}
