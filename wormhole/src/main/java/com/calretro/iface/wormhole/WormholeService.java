/*
 * JAX-WS client for the wormhole web service. A static block resolves the WSDL location once, at
 * class load. The constructors pass either that location or one the caller gives to Service,
 * together with the service QName. getWormholePort then returns a WormholePortType proxy bound to
 * the WormholePort endpoint, optionally with WebServiceFeature settings.
 */
package com.calretro.iface.wormhole;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "WormholeService", targetNamespace = "http://iface.calretro.com/wormhole/", wsdlLocation = "file:///home/medsrv/component/replicator/WormholeService.wsdl")
public class WormholeService
    extends Service
{

    private final static URL WORMHOLESERVICE_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(WormholeService.class.getName());

    static {
        URL url = null;
        try {
            URL baseUrl;
            baseUrl = WormholeService.class.getResource(".");
            // The spec is an absolute file URL, so the package base URL does not change the
            // result; it only serves as the context argument.
            url = new URL(baseUrl, "file:///home/medsrv/component/replicator/WormholeService.wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'file:///home/medsrv/component/replicator/WormholeService.wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        // If the URL could not be built, this stays null, and the no-argument constructor then
        // hands null to Service.
        WORMHOLESERVICE_WSDL_LOCATION = url;
    }

    /**
     * Lets callers point at a different WSDL or service name instead of the fixed file path.
     */
    public WormholeService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public WormholeService() {
        super(WORMHOLESERVICE_WSDL_LOCATION, new QName("http://iface.calretro.com/wormhole/", "WormholeService"));
    }

    /**
     * 
     * @return
     *     returns WormholePortType
     */
    @WebEndpoint(name = "WormholePort")
    public WormholePortType getWormholePort() {
        return super.getPort(new QName("http://iface.calretro.com/wormhole/", "WormholePort"), WormholePortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns WormholePortType
     */
    @WebEndpoint(name = "WormholePort")
    public WormholePortType getWormholePort(WebServiceFeature... features) {
        // Features not passed here keep their default values on the returned proxy.
        return super.getPort(new QName("http://iface.calretro.com/wormhole/", "WormholePort"), WormholePortType.class, features);
    }

}
