/*
 * Reads configuration.properties from the classpath root when constructed and keeps the OMS and SF
 * description locations. An absent key gives null, and an IOException becomes a RuntimeException.
 */
package Configuration;

import java.io.IOException;
import java.util.Properties;

public class Configuration {
	public String OMSServiceDesciptionLocation;
	public String SFServiceDesciptionLocation;

	public Configuration() {
		Properties p = new Properties();
		try {
			p.load(Configuration.class.getResourceAsStream("/configuration.properties"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		OMSServiceDesciptionLocation = p.getProperty("OMSServiceDesciptionLocation");
		SFServiceDesciptionLocation = p.getProperty("SFServiceDesciptionLocation");
	}
}
