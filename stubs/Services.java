/*
 * Stand-in for the OMS and SF services that the agents call, which can't be had here.
 * main() serves on localhost:8080 the OWL-S description of each process at
 * /OMS/OWLS/<Name>Process.owl and /SF/OWLS/<Name>Process.owl, grounded to the static
 * methods below, which the OWL-S engine runs in the agents' JVM on in-memory state.
 * Given arguments, main() then boots JADE with them, so that the agents share this JVM.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Services {
	static final String[][] PROCESSES = {
		{"OMS", "AcquireRole", "RoleID", "UnitID", "AgentID"},
		{"OMS", "RegisterNorm", "NormID", "normContent"},
		{"SF", "SearchService", "SearchServiceInputServicePurpose"},
		{"SF", "GetProfile", "GetProfileInputServiceID"},
		{"SF", "RegisterProcess", "RegisterProcessInputServiceID", "RegisterProcessInputServiceModel"}};
	static final String OWLS = "http://www.daml.org/services/owl-s/1.2/";
	static final String XSD = "http://www.w3.org/2001/XMLSchema#";
	static final String STRING = "<process:parameterType rdf:datatype='" + XSD + "anyURI'>" + XSD + "string</process:parameterType>";
	static final String EMPTY = "Error: every input needs a value";

	static final Map<String, Set<String>> roles = new TreeMap<String, Set<String>>();
	static final Map<String, String> norms = new TreeMap<String, String>();
	static final Map<String, List<String>> models = new TreeMap<String, List<String>>();

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		server.createContext("/", exchange -> {
			byte[] body = describe(exchange.getRequestURI().getPath()).getBytes("UTF-8");
			exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("OMS and SF stand-in on http://localhost:8080/");
		if (args.length > 0) {
			jade.Boot.main(args);
		}
	}

	/** The OWL-S 1.2 description of the process at path, with a Java grounding to its method; "" if none. */
	static String describe(String path) {
		for (String[] p : PROCESSES) {
			if (!path.equals("/" + p[0] + "/OWLS/" + p[1] + "Process.owl")) {
				continue;
			}
			String inputs = "", params = "";
			for (int i = 2; i < p.length; i++) {
				inputs += "<process:hasInput><process:Input rdf:ID='" + p[i] + "'>" + STRING + "</process:Input></process:hasInput>";
				params += "<j:hasJavaParameter><j:JavaParameter><j:paramIndex rdf:datatype='" + XSD + "int'>" + (i - 2)
					+ "</j:paramIndex><j:javaType>java.lang.String</j:javaType><j:owlsParameter rdf:resource='#" + p[i] + "'/></j:JavaParameter></j:hasJavaParameter>";
			}
			return "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#' xmlns:service='" + OWLS + "Service.owl#' xmlns:process='" + OWLS
				+ "Process.owl#' xmlns:grounding='" + OWLS + "Grounding.owl#' xmlns:j='http://on.cs.unibas.ch/owl-s/1.2/MoreGroundings.owl#'>"
				+ "<service:Service rdf:ID='Service'><service:describedBy rdf:resource='#" + p[1] + "Process'/><service:supports rdf:resource='#Grounding'/></service:Service>"
				+ "<process:AtomicProcess rdf:ID='" + p[1] + "Process'><service:describes rdf:resource='#Service'/>" + inputs
				+ "<process:hasOutput><process:Output rdf:ID='Output'>" + STRING + "</process:Output></process:hasOutput></process:AtomicProcess>"
				+ "<j:JavaGrounding rdf:ID='Grounding'><grounding:hasAtomicProcessGrounding><j:JavaAtomicProcessGrounding>"
				+ "<grounding:owlsProcess rdf:resource='#" + p[1] + "Process'/><j:javaClass>Services</j:javaClass><j:javaMethod>"
				+ Character.toLowerCase(p[1].charAt(0)) + p[1].substring(1) + "</j:javaMethod>" + params + "<j:javaOutput><j:JavaVariable>"
				+ "<j:javaType>java.lang.String</j:javaType><j:owlsParameter rdf:resource='#Output'/></j:JavaVariable></j:javaOutput>"
				+ "</j:JavaAtomicProcessGrounding></grounding:hasAtomicProcessGrounding></j:JavaGrounding></rdf:RDF>";
		}
		return "";
	}

	public static synchronized String acquireRole(String role, String unit, String agent) {
		if (role.isEmpty() || unit.isEmpty() || agent.isEmpty()) {
			return EMPTY;
		}
		roles.computeIfAbsent(agent, k -> new LinkedHashSet<String>()).add(role + " in " + unit);
		return agent + " plays " + roles.get(agent);
	}

	public static synchronized String registerNorm(String id, String content) {
		if (id.isEmpty() || content.isEmpty()) {
			return EMPTY;
		}
		norms.put(id, content);
		return "Norms " + norms.keySet();
	}

	public static synchronized String registerProcess(String id, String model) {
		if (id.isEmpty() || model.isEmpty()) {
			return EMPTY;
		}
		models.computeIfAbsent(id, k -> new ArrayList<String>()).add(model);
		return id + " " + models.get(id);
	}

	public static synchronized String searchService(String purpose) {
		if (purpose.isEmpty()) {
			return EMPTY;
		}
		List<String> found = new ArrayList<String>();
		for (String id : models.keySet()) {
			if (id.contains(purpose)) {
				found.add(id);
			}
		}
		return found.toString();
	}

	public static synchronized String getProfile(String id) {
		return models.containsKey(id) ? id + " " + models.get(id) : "Error: no service " + id;
	}
}
