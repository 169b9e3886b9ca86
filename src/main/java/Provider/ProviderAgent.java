/*
 * Runs a hotel-search provider agent that executes OWL-S processes on request. setup lists six
 * suggested calls that take roles and register the hotel search service, then starts
 * HandleRequestBehaviour. On each call that behaviour builds a new execution engine and knowledge
 * base, so nothing carries over between requests. It parses the request into a service URI and
 * named inputs, executes the process, and answers the sender with AGREE and then with INFORM.
 */
package Provider;

import Agent.ExampleAgent;

import Configuration.Configuration;

import jade.core.Agent;
import jade.core.behaviours.CyclicBehaviour;
import jade.lang.acl.ACLMessage;
import jade.lang.acl.MessageTemplate;

import java.io.IOException;
import java.util.StringTokenizer;

import org.mindswap.owl.EntityFactory;
import org.mindswap.owl.OWLFactory;
import org.mindswap.owl.OWLKnowledgeBase;
import org.mindswap.owls.OWLSFactory;
import org.mindswap.owls.process.execution.ProcessExecutionEngine;
import org.mindswap.owls.service.Service;
import org.mindswap.query.ValueMap;

public class ProviderAgent extends ExampleAgent {
	@Override
	protected void setup() {
		Configuration c = new Configuration();
		
		// The order of entries follows the order in which the calls are listed: member role,
		// service search, profile lookup, provider role, process registration, payee role. Each
		// entry is a description location and file name followed by Name=value inputs.
		suggestedServiceCalls = new String[6];
		suggestedServiceCalls[0] = c.OMSServiceDesciptionLocation + "AcquireRoleProcess.owl RoleID=member UnitID=virtual AgentID=ProviderAgent";
		suggestedServiceCalls[1] = c.SFServiceDesciptionLocation + "SearchServiceProcess.owl SearchServiceInputServicePurpose=SearchCheapHotel";
		suggestedServiceCalls[2] = c.SFServiceDesciptionLocation + "GetProfileProcess.owl GetProfileInputServiceID=http://localhost:8080/SF/OWLS/SearchCheapHotelProfile.owl#SearchCheapHotelProfile";
		suggestedServiceCalls[3] = c.OMSServiceDesciptionLocation + "AcquireRoleProcess.owl RoleID=provider UnitID=travelagency AgentID=ProviderAgent";
		suggestedServiceCalls[4] = c.SFServiceDesciptionLocation + "RegisterProcessProcess.owl RegisterProcessInputServiceID=http://localhost:8080/SF/OWLS/SearchCheapHotelProfile.owl#SearchCheapHotelProfile RegisterProcessInputServiceModel=http://localhost:8080/SF/OWLS/SearchCheapHotelProcess.owl#SearchCheapHotelProcess.owl";	
		suggestedServiceCalls[5] = c.OMSServiceDesciptionLocation + "AcquireRoleProcess.owl RoleID=payee UnitID=virtual AgentID=ProviderAgent";
		
		super.setup();
		ventana.setTitle("HotelProviderAgent");
		addBehaviour(new HandleRequestBehaviour(this));
	}
	
	
	public class HandleRequestBehaviour extends CyclicBehaviour{

		public HandleRequestBehaviour(Agent agent) {
			super(agent);
		}
		
		@Override
		public void action() {
			// Kept null until a request is received, so the catch blocks know whether a failure
			// reply is possible.
			ACLMessage msg = null;
			try{
				//CREATE OWL-S CLASSES
				ProcessExecutionEngine exec = OWLSFactory.createExecutionEngine();
				//CREATE OWL KNOWLEDGE BASE
				OWLKnowledgeBase kb = OWLFactory.createKB();
				
				// receive does not wait: it returns null at once when no REQUEST is queued.
				msg = receive( MessageTemplate.MatchPerformative( ACLMessage.REQUEST ) );
				if ( msg != null ) {
					//1. PARSE MSG
					StringTokenizer Tok= new StringTokenizer(msg.getContent());
					// The first whitespace-separated token is taken as the service description
					// URI. Missing content makes this throw, and the request gets a failure reply.
					String token_service = Tok.nextElement().toString();
					System.out.println("[AgentFIPASOAP]Doc OWL-S: " + token_service);
					Service aService;
					// A URI that cannot be read raises IOException, which is answered through
					// sendFailure.
					aService = kb.readService( java.net.URI.create(token_service) );

					org.mindswap.owls.process.Process aProcess = aService.getProcess();

					//CREATE INPUTS
					ValueMap values = new ValueMap();

					int n = 0;
					int n1 = Tok.countTokens();

					// default values

					for(int i=0; i < aProcess.getInputs().size();i++){
						values.setValue(aProcess.getInputs().get(i),EntityFactory.createDataValue(""));
					}

					while (Tok.hasMoreElements()) {
						String token = Tok.nextElement().toString();

						// The search stops at the first input whose local name equals the token's
						// name, ignoring case. For example, RoleID=provider sets the input named
						// roleid.
						for(int i=0; i < aProcess.getInputs().size();i++){

							String paramName = (aProcess.getInputs().get(i).getLocalName().toLowerCase());
							if (paramName.equalsIgnoreCase(token.split("=")[0].toLowerCase())) {
								// split with limit 2 splits only at the first '=', so a value that
								// itself contains '=' stays whole. A name written with no '='
								// becomes an empty value.
								if (token.split("=", 2).length >=2)	{
									values.setValue(aProcess.getInputs().get(i),EntityFactory.createDataValue(token.split("=", 2)[1]));
								}
								else {
									values.setValue(aProcess.getInputs().get(i),EntityFactory.createDataValue(""));
								}
								break;
							}
						}			

					}

					//2. EXECUTE	
					System.out.println("[AgentFIPASOAP]Executing...");
					System.out.println(values.toString());
					// The returned map replaces the inputs and holds the process outputs used in
					// the INFORM reply.
					values=exec.execute(aProcess,values,kb);

					// 1. SEND BACK	AGREE
					ACLMessage answerMsg=msg.createReply();		
					answerMsg.setPerformative( ACLMessage.AGREE );
					answerMsg.setContent(aProcess.getLocalName() + "=" + "Agree");
					send(answerMsg);
					
					// 2. SEND BACK INFORM msg
					answerMsg=msg.createReply();		
					answerMsg.setPerformative( ACLMessage.INFORM );
					answerMsg.setContent(aProcess.getLocalName() + "=" +values.getValues().toString());
					send(answerMsg);
				} 
				else {
					// Suspends the behaviour until a new message reaches the agent, when action
					// runs again.
					block();
				}
			}catch(IOException e){
				System.out.println(e);
				sendFailure(msg, e);
			} catch (Exception e) {
				System.out.println(e);
				e.printStackTrace();
				// Without a message there is nobody to send a failure to, so the error propagates
				// as a RuntimeException.
				if (msg == null) {
					throw new RuntimeException(e.getMessage());
				}
				sendFailure(msg, e);
			}
		}
	}
	
}
