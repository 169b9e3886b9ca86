/*
 * A JADE agent whose Swing window sends the combo box text as a REQUEST to the agent itself and
 * logs every non-REQUEST message it receives. Requests stay queued for other behaviours, and
 * sendFailure answers one of them with FAILURE.
 */
package Agent;

import jade.core.Agent;
import jade.core.behaviours.CyclicBehaviour;
import jade.lang.acl.ACLMessage;
import jade.lang.acl.MessageTemplate;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ExampleAgent extends Agent {
	/**
	 * Read by setup to fill the combo box, so it must be set before setup runs.
	 */
	protected String[] suggestedServiceCalls;
	protected JFrame ventana;

	@Override
	protected void setup() {
		final JComboBox<String> calls = new JComboBox<String>(suggestedServiceCalls);
		calls.setEditable(true);
		final JTextArea answers = new JTextArea();
		JButton send = new JButton("Send");
		send.addActionListener(e -> {
			ACLMessage msg = new ACLMessage(ACLMessage.REQUEST);
			msg.addReceiver(getAID());
			msg.setContent(calls.getSelectedItem().toString());
			send(msg);
		});
		ventana = new JFrame();
		ventana.add(calls, BorderLayout.NORTH);
		ventana.add(send, BorderLayout.SOUTH);
		ventana.add(new JScrollPane(answers), BorderLayout.CENTER);
		ventana.setSize(900, 400);
		ventana.setVisible(true);
		addBehaviour(new CyclicBehaviour(this) {
			@Override
			public void action() {
				// Leaves REQUESTs in the queue, and block() waits for the next message instead of
				// polling.
				ACLMessage msg = receive(MessageTemplate.not(MessageTemplate.MatchPerformative(ACLMessage.REQUEST)));
				if (msg != null) {
					answers.append(ACLMessage.getPerformative(msg.getPerformative()) + ": " + msg.getContent() + "\n");
				} else {
					block();
				}
			}
		});
	}

	protected void sendFailure(ACLMessage request, Exception e) {
		ACLMessage answer = request.createReply();
		answer.setPerformative(ACLMessage.FAILURE);
		// The exception's toString, for example java.util.NoSuchElementException, becomes the
		// reply content.
		answer.setContent(e.toString());
		send(answer);
	}

	@Override
	protected void takeDown() {
		ventana.dispose();
	}
}
