/*
 * Fills a proposal dataset from proposal XML: category, title, science category, principal
 * investigator, comments, requested and allocated time, technical evaluation grade and
 * coinvestigator last names. The constructor registers callbacks in the inherited start and end
 * lookups. Most text elements use the default start callback, and their end callback reads the
 * node content, converts it if needed, passes it to a dataset setter and clears the accumulator.
 * The flags hasProposer and hasEvaluation route the shared comment element to the right setter.
 * The times and investigators lists are created when their block starts, filled by child elements
 * and written out when the block ends.
 */
package alvolio.auxprocessors.uplink.xml;

import alvolio.ia.obs.auxiliary.uplink.ProposalDataset;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parses the proposal elements of the observation XML and fills the
 * proposal dataset with their content.
 */
public class ProposalHandler extends AbstractObservationHandler {

	private static final String ELEMENT_CATEGORY = "category";
	private static final String ELEMENT_TITLE = "title";
	private static final String ELEMENT_EXTRA_GALACTIC = "extragalactic";
	private static final String ELEMENT_GALACTIC = "galactic";
	private static final String ELEMENT_SOLAR_SYSTEM = "solarsystem";

	private static final String ELEMENT_PROPOSER = "proposer";
	private static final String ELEMENT_USER_NAME = "userName";
	private static final String ELEMENT_COMMENT = "comment";

	private static final String ELEMENT_REQUESTED_HOURS = "requestedHours";
	private static final String ELEMENT_TIME_ALLOC_PRIORITIES = "timeAllocatedPriorities";
	private static final String ELEMENT_TIME = "time";

	private static final String ELEMENT_TECHNICAL_EVALUATION = "technicalEvaluation";
	private static final String ELEMENT_EVALUATION = "evaluation";

	private static final String ELEMENT_COINVESTIGATORS = "coinvestigators";
	private static final String ELEMENT_COINVESTIGATOR = "coinvestigator";

	/**
	 * Receives every value parsed by this handler.
	 */
	private final ProposalDataset proposalDataset;

	/**
	 * True only between the proposer start and end elements; read by commentEnd.
	 */
	private boolean hasProposer = false;
	private boolean hasEvaluation = false;
	/**
	 * Times of the open timeAllocatedPriorities block; it is null outside that block.
	 */
	private List<Double> times = null;
	/**
	 * Coinvestigators collected from the coinvestigators block in document order.
	 */
	private List<Coinvestigator> investigators = null;

	/**
	 * Constructs the proposal dataset XML parser.
	 *
	 * @param proposalDataset
	 *            the dataset instance where XML content will be put
	 */
	public ProposalHandler(ProposalDataset proposalDataset) {
		super();
		this.proposalDataset = proposalDataset;

		initStartElementAdapters();
		initEndElementAdapters();
	}

	ProposalDataset getProposalDataset() {
		return proposalDataset;
	}

	private void initStartElementAdapters() {

		// Text-only elements get the default start adapter; their content is read by the matching
		// end callback.
		putDefaultCallbackAdapterForTag(ELEMENT_CATEGORY);
		putDefaultCallbackAdapterForTag(ELEMENT_TITLE);

		putDefaultCallbackAdapterForTag(ELEMENT_EXTRA_GALACTIC);
		putDefaultCallbackAdapterForTag(ELEMENT_GALACTIC);
		putDefaultCallbackAdapterForTag(ELEMENT_SOLAR_SYSTEM);

		// Proposer has no text of its own; its start only marks the context for a nested comment.
		startLookup.put(ELEMENT_PROPOSER, new StartElementCallbackAdapter() {
			@Override
			public void execute(Attributes attributes) {
				hasProposer = true;
			}
		});
		putDefaultCallbackAdapterForTag(ELEMENT_USER_NAME);
		putDefaultCallbackAdapterForTag(ELEMENT_COMMENT);

		putDefaultCallbackAdapterForTag(ELEMENT_REQUESTED_HOURS);
		startLookup.put(ELEMENT_TIME_ALLOC_PRIORITIES,
				new StartElementCallbackAdapter() {
					@Override
					public void execute(Attributes attributes) {

						times = new ArrayList<Double>();
					}
				});

		putDefaultCallbackAdapterForTag(ELEMENT_TIME);

		startLookup.put(ELEMENT_TECHNICAL_EVALUATION,
				new StartElementCallbackAdapter() {
					@Override
					public void execute(Attributes attributes) {
						hasEvaluation = true;
					}
				});
		putDefaultCallbackAdapterForTag(ELEMENT_EVALUATION);

		startLookup.put(ELEMENT_COINVESTIGATORS,
				new StartElementCallbackAdapter() {
					@Override
					public void execute(Attributes attributes) {

						investigators = new ArrayList<Coinvestigator>();
					}
				});
		startLookup.put(ELEMENT_COINVESTIGATOR,
				new StartElementCallbackAdapter() {
					@Override
					public void execute(Attributes attributes) {

						coinvestigatorStart(attributes);
					}
				});
	}

	/**
	 * Initialises adapters for handling end element events.
	 */
	private void initEndElementAdapters() {

		endLookup.put(ELEMENT_CATEGORY, new EndElementCallbackAdapter() {
			@Override
			public void execute() {

				categoryEnd();
			}
		});

		endLookup.put(ELEMENT_TITLE, new EndElementCallbackAdapter() {
			@Override
			public void execute() {

				titleEnd();
			}
		});

		endLookup.put(ELEMENT_EXTRA_GALACTIC, new EndElementCallbackAdapter() {
			@Override
			public void execute() {

				extragalacticEnd();
			}
		});

		endLookup.put(ELEMENT_GALACTIC, new EndElementCallbackAdapter() {
			@Override
			public void execute() {

				galacticEnd();
			}
		});

		endLookup.put(ELEMENT_SOLAR_SYSTEM, new EndElementCallbackAdapter() {
			@Override
			public void execute() {

				solarSystemEnd();
			}
		});

		endLookup.put(ELEMENT_USER_NAME, new EndElementCallbackAdapter() {
			@Override
			public void execute() {

				usernameEnd();
			}
		});

		endLookup.put(ELEMENT_COMMENT, new EndElementCallbackAdapter() {
			@Override
			public void execute() {

				commentEnd();
			}
		});
		// Clearing the flag keeps a later comment, such as one under technicalEvaluation, from
		// being stored as the proposer comment.
		endLookup.put(ELEMENT_PROPOSER, new EndElementCallbackAdapter() {
			@Override
			public void execute() {

				hasProposer = false;
			}
		});

		endLookup.put(ELEMENT_REQUESTED_HOURS, new EndElementCallbackAdapter() {
			@Override
			public void execute() {

				requestedHoursEnd();
			}
		});
		endLookup.put(ELEMENT_TIME, new EndElementCallbackAdapter() {
			@Override
			public void execute() {

				timeEnd();
			}
		});
		endLookup.put(ELEMENT_TIME_ALLOC_PRIORITIES,
				new EndElementCallbackAdapter() {
					@Override
					public void execute() {

						timeAllocPrioritiesEnd();
					}
				});

		endLookup.put(ELEMENT_TECHNICAL_EVALUATION,
				new EndElementCallbackAdapter() {
					@Override
					public void execute() {
						hasEvaluation = false;
					}
				});
		endLookup.put(ELEMENT_EVALUATION, new EndElementCallbackAdapter() {
			@Override
			public void execute() {

				evaluationEnd();
			}
		});

		endLookup.put(ELEMENT_COINVESTIGATORS,
				new EndElementCallbackAdapter() {
					@Override
					public void execute() {

						coinvestigatorsEnd();
					}
				});
	}

	/**
	 * Handles category element end.
	 */
	private void categoryEnd() {

		proposalDataset.setCategory(getNodeContent());
		nullAccumulator();
	}

	/**
	 * Handles end of title element.
	 */
	private void titleEnd() {

		proposalDataset.setTitle(getNodeContent());
		nullAccumulator();
	}

	private void extragalacticEnd() {

		// All three science elements call the same setter, each with its own prefix; galactic
		// content "true" becomes "galactic=true".
		proposalDataset.setScienceCategory("extragalactic=" + getNodeContent());
		nullAccumulator();
	}

	private void galacticEnd() {

		proposalDataset.setScienceCategory("galactic=" + getNodeContent());
		nullAccumulator();
	}

	private void solarSystemEnd() {

		proposalDataset.setScienceCategory("solarsystem=" + getNodeContent());
		nullAccumulator();
	}

	private void usernameEnd() {

		// UserName text is stored as the PI whether or not a proposer element encloses it.
		proposalDataset.setPI(getNodeContent());
		nullAccumulator();
	}

	private void commentEnd() {

		// A comment inside proposer becomes the proposer comment, and one inside
		// technicalEvaluation becomes the evaluation comment; if both flags are set it goes to
		// both, and if neither is set it is dropped.
		if (hasProposer) {
			proposalDataset.setProposerComment(getNodeContent());
		}

		if (hasEvaluation) {
			proposalDataset.setTechnicalEvalComment(getNodeContent());
		}

		nullAccumulator();
	}

	private void requestedHoursEnd() {
		// Requested hours text is converted with asDouble before it is stored.
		proposalDataset.setRequestedTime(asDouble(getNodeContent()));
	}

	private void timeEnd() {
		// The null check ignores time elements that appear outside a timeAllocatedPriorities
		// block.
		if (times != null) {
			times.add(asDouble(getNodeContent()));
		}
	}

	/**
	 * Handles the end of a time allocated priorities block in the XML.
	 */
	private void timeAllocPrioritiesEnd() {
		// The first two times, in document order, become priorities 1 and 2; times [10.0, 4.5]
		// give priority 1 = 10.0 and priority 2 = 4.5. At least two entries are required, or get
		// throws IndexOutOfBoundsException; any further entries are ignored.
		proposalDataset.setTimeAllocPriority1(times.get(0));
		proposalDataset.setTimeAllocPriority2(times.get(1));
		// Resetting to null makes timeEnd ignore later time elements until a new block starts.
		times = null;
	}

	private void evaluationEnd() {
		// The evaluation grade is stored as an int converted by asInt.
		proposalDataset.setTechnicalEvaluation(asInt(getNodeContent()));
	}

	/**
	 * Reads the four attributes of one coinvestigator element; the coinvestigators start must come
	 * first so the list exists.
	 */
	private void coinvestigatorStart(Attributes attributes) {
		String email = attributes.getValue("email");
		String firstName = attributes.getValue("firstName");
		String institute = attributes.getValue("institute");
		String lastName = attributes.getValue("lastName");

		investigators.add(new Coinvestigator(email, firstName, institute,
				lastName));
	}

	private void coinvestigatorsEnd() {
		// Coinvestigators are numbered from 1 in document order, and only the last name is passed;
		// the second one becomes setProposalCoI(lastName, 2).
		for (int i = 0; i < investigators.size(); i++) {
			Coinvestigator coinvestigator = investigators.get(i);
			proposalDataset.setProposalCoI(coinvestigator.getLastName(), i + 1);
		}
	}

	/**
	 * Coinvestigator of a proposal.
	 */
	private static class Coinvestigator {
		private final String email;
		private final String firstName;
		private final String institute;
		private final String lastName;

		/**
		 * Sole constructor.
		 */
		private Coinvestigator(String email, String firstName,
				String institute, String lastName) {
			this.email = email;
			this.firstName = firstName;
			this.institute = institute;
			this.lastName = lastName;
		}

		/**
		 * @return the email
		 */
		private String getEmail() {
			return email;
		}

		/**
		 * @return the firstName
		 */
		private String getFirstName() {
			return firstName;
		}

		/**
		 * @return the institute
		 */
		private String getInstitute() {
			return institute;
		}

		/**
		 * @return the lastName
		 */
		private String getLastName() {
			return lastName;
		}
	}
}
