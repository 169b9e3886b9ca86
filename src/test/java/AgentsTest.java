/*
 * Integration tests that start the Services HTTP server, a JADE main container on localhost with
 * PayeeAgent and ProviderAgent, and a bare client agent, then drive them through Swing windows and
 * ACL messages. Windows are found by polling all frames by title. request sends to ProviderAgent,
 * and ask expects an AGREE then an INFORM and joins their contents. The setup runs once per class,
 * so service and agent state carries over between tests.
 */
import static org.junit.Assert.assertEquals;

import Configuration.Configuration;

import jade.core.AID;
import jade.core.Agent;
import jade.core.Profile;
import jade.core.ProfileImpl;
import jade.core.Runtime;
import jade.lang.acl.ACLMessage;
import jade.wrapper.ContainerController;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AgentsTest {
	static ContainerController container;
	/**
	 * Has no behaviours, so tests read its message queue directly with blockingReceive.
	 */
	static Agent client = new Agent();
	static Configuration c = new Configuration();

	@BeforeClass
	public static void start() throws Exception {
		// With no arguments main only starts the HTTP server, so the container is booted here
		// instead.
		Services.main(new String[0]);
		Profile p = new ProfileImpl();
		p.setParameter(Profile.LOCAL_HOST, "localhost");
		p.setParameter(Profile.AGENTS, "PayeeAgent:Payee.PayeeAgent;ProviderAgent:Provider.ProviderAgent");
		container = Runtime.instance().createMainContainer(p);
		container.acceptNewAgent("client", client).start();
	}

	@AfterClass
	public static void stop() throws Exception {
		container.kill();
	}

	static <T> T find(String title, Class<T> type) throws Exception {
		// Polls up to 300 times at 100 ms, about 30 seconds, because agents build their windows on
		// their own threads.
		for (int i = 0; i < 300; i++) {
			for (Frame f : Frame.getFrames()) {
				for (Component child : ((JFrame) f).getContentPane().getComponents()) {
					// Only direct children of the content pane are checked, so the text area has
					// to be reached through its JScrollPane.
					if (title.equals(f.getTitle()) && type.isInstance(child)) {
						return type.cast(child);
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type + " in " + title);
	}

	static void request(String content) {
		ACLMessage msg = new ACLMessage(ACLMessage.REQUEST);
		msg.addReceiver(new AID("ProviderAgent", AID.ISLOCALNAME));
		msg.setContent(content);
		client.send(msg);
	}

	static String ask(String content) {
		request(content);
		// Each wait ends after 60 seconds and gives null, which makes the assertions below throw.
		// AGREE must arrive before INFORM.
		ACLMessage agree = client.blockingReceive(60000);
		ACLMessage inform = client.blockingReceive(60000);
		assertEquals(ACLMessage.AGREE, agree.getPerformative());
		assertEquals(ACLMessage.INFORM, inform.getPerformative());
		return agree.getContent() + " " + inform.getContent();
	}

	@Test
	public void windowsHoldTheSuggestedCalls() throws Exception {
		assertEquals(3, find("PayeeAgent", JComboBox.class).getItemCount());
		assertEquals(6, find("HotelProviderAgent", JComboBox.class).getItemCount());
	}

	@Test
	public void sendInTheWindowShowsTheAnswer() throws Exception {
		JComboBox<?> calls = find("PayeeAgent", JComboBox.class);
		JButton send = find("PayeeAgent", JButton.class);
		// Runs on the Swing event thread. The first click sends the preselected call, and the
		// second sends empty content, which the expected text shows answered by FAILURE.
		SwingUtilities.invokeAndWait(() -> {
			send.doClick();
			calls.setSelectedItem("");
			send.doClick();
		});
		JTextArea answers = (JTextArea) find("PayeeAgent", JScrollPane.class).getViewport().getView();
		// Waits up to 60 seconds for the FAILURE line, the last one expected.
		for (int i = 0; i < 600 && !answers.getText().contains("FAILURE"); i++) {
			Thread.sleep(100);
		}
		assertEquals("AGREE: AcquireRoleProcess=Agree\nINFORM: AcquireRoleProcess=[PayeeAgent plays [member in virtual]]\nFAILURE: java.util.NoSuchElementException\n", answers.getText());
	}

	@Test
	public void searchFindsARegisteredService() {
		// Registers urn:FlightService first, because searchService returns the ids containing the
		// purpose, so Flight matches it.
		ask(c.SFServiceDesciptionLocation + "RegisterProcessProcess.owl RegisterProcessInputServiceID=urn:FlightService RegisterProcessInputServiceModel=urn:FlightProcess");
		assertEquals("SearchServiceProcess=Agree SearchServiceProcess=[[urn:FlightService]]", ask(c.SFServiceDesciptionLocation + "SearchServiceProcess.owl SearchServiceInputServicePurpose=Flight"));
	}

	@Test
	public void emptyInputAndMissingDocument() {
		// The server answers 404 for an unknown path, so the first reply is a FAILURE.
		request(c.OMSServiceDesciptionLocation + "NoSuchProcess.owl");
		assertEquals(ACLMessage.FAILURE, client.blockingReceive(60000).getPerformative());
		// RoleID has no value and is sent empty, so the service's error text comes back inside an
		// ordinary INFORM.
		assertEquals("AcquireRoleProcess=Agree AcquireRoleProcess=[Error: every input needs a value]", ask(c.OMSServiceDesciptionLocation + "AcquireRoleProcess.owl RoleID UnitID=virtual AgentID=client"));
	}
}
