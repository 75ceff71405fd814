/*
 * Builds an UplinkProduct from a streamed observation XML document by mapping element names to
 * callbacks. The constructor fills the inherited startLookup and endLookup tables. Start callbacks
 * create holders: the request dataset, the constraint and angle lists, and the proposal. End
 * callbacks read the element's text through getNodeContent, convert it and store it, mostly in the
 * current ObservationRequestDataset. Values that must be combined or numbered, such as the end
 * date with the slew start, or the constraint lists, wait in fields until their enclosing element
 * closes. Order matters: observation must open before observationRequest, and the per-field
 * elements must sit inside observationRequest.
 */
package alvolio.auxprocessors.uplink.xml;

import alvolio.ia.obs.auxiliary.uplink.ObservationRequestDataset;
import alvolio.ia.obs.auxiliary.uplink.ProposalDataset;
import alvolio.ia.obs.auxiliary.uplink.UplinkProduct;
import alvolio.share.fltdyn.time.FineTime;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * An implementation of a SAX DefaultHandler that parses an XML observation file.
 */
public class ObservationRequestHandler extends AbstractObservationHandler {

	private static final String ELEMENT_OBSERVATION = "observation";
	private static final String ELEMENT_ENDDATE = "endDate";
	private static final String ELEMENT_SLEW_START = "slewStartTime";
	private static final String ELEMENT_OBSERVATION_REQUEST = "observationRequest";
	private static final String ELEMENT_TITLE = "title";
	private static final String ELEMENT_TARGET = "target";
	private static final String ELEMENT_TARGET_TYPE = "targetType";
	private static final String ELEMENT_RAJ2000 = "raJ2000";
	private static final String ELEMENT_DECJ2000 = "decJ2000";
	private static final String ELEMENT_PMRA = "pmRA";
	private static final String ELEMENT_PMDEC = "pmDEC";
	private static final String ELEMENT_NAIFID = "naifId";
	private static final String ELEMENT_NAIF_NAME = "naifName";
	private static final String ELEMENT_INSTRUMENT = "instrument";
	private static final String ELEMENT_SUB_INSTRUMENT = "subInstrument";
	private static final String ELEMENT_OBSERVING_MODE = "observingMode";
	private static final String ELEMENT_MISSION_CONFIG = "missionConfigurationName";
	private static final String ELEMENT_TIME_ESTIMATE = "timeEstimate";
	private static final String ELEMENT_OVERHEAD = "overhead";
	private static final String ELEMENT_CHOPPER_ANGLE = "chopperAngle";
	private static final String ELEMENT_CHOPPER_AVOID_ANGLES = "chopperAvoidAngles";
	private static final String ELEMENT_ANGLE = "angle";
	private static final String ELEMENT_MAP_AVOID_ANGLES = "mapAvoidAngles";
	private static final String ELEMENT_POINTING_MODE = "pointingMode";
	private static final String ELEMENT_MIN_SLEW_DURATION = "minSlewDuration";
	private static final String ELEMENT_CONSTRAINTS = "constraints";
	private static final String ELEMENT_CONSTRAINT = "constraint";
	private static final String ELEMENT_INFO = "info";
	private static final String ELEMENT_TIME_CONSTRAINTS = "timeConstraints";
	private static final String ELEMENT_TIME_CONSTRAINT = "timeConstraint";
	private static final String ELEMENT_PROPOSAL = "proposal";

	/**
	 * Routes each angle element to the chopper or the map list. It is set when the enclosing
	 * avoid-angles element opens and cleared when it closes. If both flags are set at once, one
	 * angle goes into both lists.
	 */
	private boolean hasChopperAvoidanceAngles = false;
	private boolean hasMapAvoidanceAngles = false;
	/**
	 * Holds the angles collected for the avoid-angles element that is open. It is null outside it.
	 */
	private List<Double> chopperAvoidanceAngles = null;
	private List<Double> mapAvoidanceAngles = null;
	/**
	 * The constraint being built between a constraint start tag and its end. infoEnd writes into
	 * it, so an info element must appear inside a constraint.
	 */
	private Constraint constraint = null;
	/**
	 * Non-null only between the constraints start and end tags. constraintEnd drops any constraint
	 * seen while this is null.
	 */
	private ArrayList<Constraint> constraints = null;
	/**
	 * Non-null only between the timeConstraints start and end tags. timeConstraintStart ignores
	 * entries while it is null.
	 */
	private ArrayList<TimeConstraint> timeConstraints = null;
	/**
	 * Created only in the constructor and filled across the whole parse. A second parse with the
	 * same handler therefore writes into the same product.
	 */
	private UplinkProduct uplinkProduct = null;
	/**
	 * The current request, null until an observationRequest element opens. Every per-field end
	 * callback dereferences it, so those elements must come after that start tag.
	 */
	private ObservationRequestDataset observationRequestDataset = null;
	private ProposalDataset proposalDataset = null;
	/**
	 * A value of -1 means not read yet. The endDate and slewStartTime callbacks store here instead
	 * of in the dataset, because the duration can only be computed once both are known, at the
	 * observationRequest end.
	 */
	private long endDate = -1;
	private long slewStartTime = -1;

	/**
	 * Both lookup tables are filled once, here. After that, parsing is driven only by the element
	 * names the parser reports.
	 */
	public ObservationRequestHandler() {
		uplinkProduct = new UplinkProduct();
		initStartElementAdapters();
		initEndElementAdapters();
	}

	/**
	 * Elements that carry attributes or must create a holder get their own start callback. The
	 * rest are registered through putDefaultCallbackAdapterForTag from the base class.
	 */
	private void initStartElementAdapters() {
		startLookup.put(ELEMENT_OBSERVATION, new StartElementCallbackAdapter() {
			public void execute(Attributes attributes) {
				observationStart(attributes);
			}
		});

		startLookup.put(ELEMENT_OBSERVATION_REQUEST, new StartElementCallbackAdapter() {
			public void execute(Attributes attributes) {
				observationRequestStart(attributes);
			}
		});

		putDefaultCallbackAdapterForTag(ELEMENT_ENDDATE);
		putDefaultCallbackAdapterForTag(ELEMENT_SLEW_START);
		putDefaultCallbackAdapterForTag(ELEMENT_TITLE);
		putDefaultCallbackAdapterForTag(ELEMENT_TARGET);
		putDefaultCallbackAdapterForTag(ELEMENT_TARGET_TYPE);
		putDefaultCallbackAdapterForTag(ELEMENT_RAJ2000);
		putDefaultCallbackAdapterForTag(ELEMENT_DECJ2000);
		putDefaultCallbackAdapterForTag(ELEMENT_PMRA);
		putDefaultCallbackAdapterForTag(ELEMENT_PMDEC);
		putDefaultCallbackAdapterForTag(ELEMENT_NAIFID);
		putDefaultCallbackAdapterForTag(ELEMENT_NAIF_NAME);
		putDefaultCallbackAdapterForTag(ELEMENT_INSTRUMENT);
		putDefaultCallbackAdapterForTag(ELEMENT_SUB_INSTRUMENT);
		putDefaultCallbackAdapterForTag(ELEMENT_OBSERVING_MODE);
		putDefaultCallbackAdapterForTag(ELEMENT_MISSION_CONFIG);
		putDefaultCallbackAdapterForTag(ELEMENT_TIME_ESTIMATE);
		putDefaultCallbackAdapterForTag(ELEMENT_OVERHEAD);
		putDefaultCallbackAdapterForTag(ELEMENT_CHOPPER_ANGLE);

		startLookup.put(ELEMENT_CHOPPER_AVOID_ANGLES, new StartElementCallbackAdapter() {
			public void execute(Attributes attributes) {
				chopperAvoidAnglesStart(attributes);
			}
		});

		// angle has no start logic of its own. The avoid-angles start callbacks decide which list
		// it feeds.
		putDefaultCallbackAdapterForTag(ELEMENT_ANGLE);

		startLookup.put(ELEMENT_MAP_AVOID_ANGLES, new StartElementCallbackAdapter() {
			public void execute(Attributes attributes) {
				mapAvoidAnglesStart(attributes);
			}
		});

		putDefaultCallbackAdapterForTag(ELEMENT_POINTING_MODE);
		putDefaultCallbackAdapterForTag(ELEMENT_MIN_SLEW_DURATION);

		startLookup.put(ELEMENT_CONSTRAINTS, new StartElementCallbackAdapter() {
			public void execute(Attributes attributes) {
				constraintsStart(attributes);
			}
		});
		startLookup.put(ELEMENT_CONSTRAINT, new StartElementCallbackAdapter() {
			public void execute(Attributes attributes) {
				constraintStart(attributes);
			}
		});
		putDefaultCallbackAdapterForTag(ELEMENT_INFO);

		startLookup.put(ELEMENT_TIME_CONSTRAINTS, new StartElementCallbackAdapter() {
			public void execute(Attributes attributes) {
				timeConstraintsStart(attributes);
			}
		});
		startLookup.put(ELEMENT_TIME_CONSTRAINT, new StartElementCallbackAdapter() {
			public void execute(Attributes attributes) {
				timeConstraintStart(attributes);
			}
		});

		startLookup.put(ELEMENT_PROPOSAL, new StartElementCallbackAdapter() {
			public void execute(Attributes attributes) {
				proposalStart(attributes);
			}
		});
	}

	/**
	 * observation, proposal and timeConstraint get no end callback. Their data comes from
	 * attributes, which are read at the start tag.
	 */
	private void initEndElementAdapters() {
		endLookup.put(ELEMENT_OBSERVATION_REQUEST, new EndElementCallbackAdapter() {
			public void execute() {
				observationRequestEnd();
			}
		});
		endLookup.put(ELEMENT_ENDDATE, new EndElementCallbackAdapter() {
			public void execute() {
				// Kept in a field, like slewStartTime below, until observationRequestEnd combines
				// the two.
				endDate = asLong(getNodeContent());
				nullAccumulator();
			}
		});
		endLookup.put(ELEMENT_SLEW_START, new EndElementCallbackAdapter() {
			public void execute() {
				slewStartTime = asLong(getNodeContent());
				nullAccumulator();
			}
		});
		endLookup.put(ELEMENT_TITLE, new EndElementCallbackAdapter() {
			public void execute() {
				titleEnd();
			}
		});
		endLookup.put(ELEMENT_TARGET, new EndElementCallbackAdapter() {
			public void execute() {
				targetEnd();
			}
		});
		endLookup.put(ELEMENT_TARGET_TYPE, new EndElementCallbackAdapter() {
			public void execute() {
				targetTypeEnd();
			}
		});
		endLookup.put(ELEMENT_RAJ2000, new EndElementCallbackAdapter() {
			public void execute() {
				raJ2000End();
			}
		});
		endLookup.put(ELEMENT_DECJ2000, new EndElementCallbackAdapter() {
			public void execute() {
				decJ2000End();
			}
		});
		endLookup.put(ELEMENT_PMDEC, new EndElementCallbackAdapter() {
			public void execute() {
				pmDecEnd();
			}
		});
		endLookup.put(ELEMENT_PMRA, new EndElementCallbackAdapter() {
			public void execute() {
				pmRaEnd();
			}
		});
		endLookup.put(ELEMENT_NAIFID, new EndElementCallbackAdapter() {
			public void execute() {
				naifIdEnd();
			}
		});
		endLookup.put(ELEMENT_NAIF_NAME, new EndElementCallbackAdapter() {
			public void execute() {
				naifNameEnd();
			}
		});
		endLookup.put(ELEMENT_INSTRUMENT, new EndElementCallbackAdapter() {
			public void execute() {
				instrumentEnd();
			}
		});
		endLookup.put(ELEMENT_SUB_INSTRUMENT, new EndElementCallbackAdapter() {
			public void execute() {
				subInstrumentEnd();
			}
		});
		endLookup.put(ELEMENT_OBSERVING_MODE, new EndElementCallbackAdapter() {
			public void execute() {
				observingModeEnd();
			}
		});
		endLookup.put(ELEMENT_MISSION_CONFIG, new EndElementCallbackAdapter() {
			public void execute() {
				missionConfigEnd();
			}
		});
		endLookup.put(ELEMENT_TIME_ESTIMATE, new EndElementCallbackAdapter() {
			public void execute() {
				timeEstimateEnd();
			}
		});
		endLookup.put(ELEMENT_OVERHEAD, new EndElementCallbackAdapter() {
			public void execute() {
				overheadEnd();
			}
		});
		endLookup.put(ELEMENT_CHOPPER_ANGLE, new EndElementCallbackAdapter() {
			public void execute() {
				chopperAngleEnd();
			}
		});
		endLookup.put(ELEMENT_ANGLE, new EndElementCallbackAdapter() {
			public void execute() {
				angleEnd();
			}
		});
		endLookup.put(ELEMENT_CHOPPER_AVOID_ANGLES, new EndElementCallbackAdapter() {
			public void execute() {
				chopperAvoidAnglesEnd();
			}
		});
		endLookup.put(ELEMENT_MAP_AVOID_ANGLES, new EndElementCallbackAdapter() {
			public void execute() {
				mapAvoidAnglesEnd();
			}
		});
		endLookup.put(ELEMENT_POINTING_MODE, new EndElementCallbackAdapter() {
			public void execute() {
				pointingModeEnd();
			}
		});
		endLookup.put(ELEMENT_MIN_SLEW_DURATION, new EndElementCallbackAdapter() {
			public void execute() {
				minSlewDurationEnd();
			}
		});
		endLookup.put(ELEMENT_CONSTRAINTS, new EndElementCallbackAdapter() {
			public void execute() {
				constraintsEnd();
			}
		});
		endLookup.put(ELEMENT_CONSTRAINT, new EndElementCallbackAdapter() {
			public void execute() {
				constraintEnd();
			}
		});
		endLookup.put(ELEMENT_INFO, new EndElementCallbackAdapter() {
			public void execute() {
				infoEnd();
			}
		});
		endLookup.put(ELEMENT_TIME_CONSTRAINTS, new EndElementCallbackAdapter() {
			public void execute() {
				timeConstraintsEnd();
			}
		});
	}

	/**
	 * Package-private accessor that ObservationXmlReader calls after parsing has finished. Before
	 * then the product is only partly filled.
	 */
	UplinkProduct getUplinkProduct() {
		return uplinkProduct;
	}

	/**
	 * observationRequestStart copies the obsid set here, so the observation element must open
	 * before observationRequest.
	 */
	private void observationStart(Attributes attributes) {

		uplinkProduct.setObsid(asLong(attributes.getValue("id")));
		uplinkProduct.setOdNumber(asLong(attributes.getValue("od")));
	}

	/**
	 * Each observationRequest start creates a fresh dataset. Only values read inside this element
	 * end up in it.
	 */
	private void observationRequestStart(Attributes attributes) {
		observationRequestDataset = new ObservationRequestDataset();
		observationRequestDataset.setObsid(uplinkProduct.getObsid());
		observationRequestDataset.setObsRequestId(asLong(attributes.getValue("id")));
	}

	/**
	 * The duration is FineTime(endDate) minus FineTime(slewStartTime). For example, slewStartTime
	 * 1000 and endDate 5000 give the difference of 4000 that FineTime.subtract computes. If either
	 * element was absent, -1 enters the calculation. Both fields are reset to -1 so that a later
	 * request cannot reuse them.
	 */
	private void observationRequestEnd() {
		observationRequestDataset.setSlewStart(slewStartTime);
		observationRequestDataset.setDuration(new FineTime(endDate).subtract(new FineTime(
				slewStartTime)));
		uplinkProduct.setObservationRequestDataset(observationRequestDataset);
		endDate = -1;
		slewStartTime = -1;
	}

	/**
	 * Text elements store the content and then call nullAccumulator. The numeric ones below follow
	 * the same pattern but convert first with asLong, asDouble or asInt.
	 */
	private void titleEnd() {
		observationRequestDataset.setTitle(getNodeContent());
		nullAccumulator();
	}

	private void targetEnd() {
		observationRequestDataset.setTarget(getNodeContent());
		nullAccumulator();
	}

	private void targetTypeEnd() {
		observationRequestDataset.setTargetType(getNodeContent());
		nullAccumulator();
	}

	private void raJ2000End() {
		observationRequestDataset.setRaNominal(asDouble(getNodeContent()));
		nullAccumulator();
	}

	private void decJ2000End() {
		observationRequestDataset.setDecNominal(asDouble(getNodeContent()));
		nullAccumulator();
	}

	private void pmDecEnd() {
		observationRequestDataset.setPMDEC(asDouble(getNodeContent()));
		nullAccumulator();
	}

	private void pmRaEnd() {
		observationRequestDataset.setPMRA(asDouble(getNodeContent()));
		nullAccumulator();
	}

	private void naifIdEnd() {
		observationRequestDataset.setNaifId(getNodeContent());
		nullAccumulator();
	}

	private void naifNameEnd() {
		observationRequestDataset.setNaifName(getNodeContent());
		nullAccumulator();
	}

	private void instrumentEnd() {
		observationRequestDataset.setInstrument(getNodeContent());
		nullAccumulator();
	}

	private void subInstrumentEnd() {
		observationRequestDataset.setSubInstrument(getNodeContent());
		nullAccumulator();
	}

	private void observingModeEnd() {
		observationRequestDataset.setObservingMode(getNodeContent());
		nullAccumulator();
	}

	private void missionConfigEnd() {
		observationRequestDataset.setMissionConfiguration(getNodeContent());
		nullAccumulator();
	}

	private void timeEstimateEnd() {
		observationRequestDataset.setTimeEstimate(asLong(getNodeContent()));
		nullAccumulator();
	}

	private void overheadEnd() {
		observationRequestDataset.setOverhead(asLong(getNodeContent()));
		nullAccumulator();
	}

	private void chopperAngleEnd() {
		observationRequestDataset.setChopperAngle(asDouble(getNodeContent()));
		nullAccumulator();
	}

	/**
	 * Starts a fresh list and routes the following angle elements into it until
	 * chopperAvoidAnglesEnd.
	 */
	private void chopperAvoidAnglesStart(Attributes attributes) {
		hasChopperAvoidanceAngles = true;
		chopperAvoidanceAngles = new ArrayList<Double>();
	}

	/**
	 * Works like chopperAvoidAnglesStart, and also calls initAccumulator.
	 */
	private void mapAvoidAnglesStart(Attributes attributes) {
		hasMapAvoidanceAngles = true;
		mapAvoidanceAngles = new ArrayList<Double>();
		initAccumulator();
	}

	/**
	 * Each angle is converted once for every active list. With neither flag set, the value is
	 * discarded.
	 */
	private void angleEnd() {
		if (hasChopperAvoidanceAngles) {
			chopperAvoidanceAngles.add(asDouble(getNodeContent()));
		}
		if (hasMapAvoidanceAngles) {
			mapAvoidanceAngles.add(asDouble(getNodeContent()));
		}
		nullAccumulator();
	}

	/**
	 * Only the first two angles are used, and further ones are ignored. The list must hold at
	 * least two, or get throws IndexOutOfBoundsException. Clearing the flag and the list keeps
	 * later angle elements out of this list.
	 */
	private void chopperAvoidAnglesEnd() {
		observationRequestDataset.setChopperAvoidanceAngle1(chopperAvoidanceAngles.get(0));
		observationRequestDataset.setChopperAvoidanceAngle2(chopperAvoidanceAngles.get(1));
		hasChopperAvoidanceAngles = false;
		chopperAvoidanceAngles = null;
	}

	/**
	 * Has the same two-angle requirement as the chopper case. Resetting the flag keeps angles from
	 * later elements out of the map list.
	 */
	private void mapAvoidAnglesEnd() {
		observationRequestDataset.setMapAvoidanceAngle1(mapAvoidanceAngles.get(0));
		observationRequestDataset.setMapAvoidanceAngle2(mapAvoidanceAngles.get(1));
		hasMapAvoidanceAngles = false;
		mapAvoidanceAngles = null;
	}

	private void pointingModeEnd() {
		observationRequestDataset.setPointingMode(getNodeContent());
		nullAccumulator();
	}

	/**
	 * Converted with asInt, unlike the long-valued time estimate and overhead.
	 */
	private void minSlewDurationEnd() {
		observationRequestDataset.setTslewMin(asInt(getNodeContent()));
		nullAccumulator();
	}

	private void constraintsStart(Attributes attributes) {
		constraints = new ArrayList<Constraint>();
	}

	/**
	 * Name and type come from the start-tag attributes. The info text arrives later, through
	 * infoEnd.
	 */
	private void constraintStart(Attributes attributes) {
		String name = attributes.getValue("name");
		String type = attributes.getValue("type");
		constraint = new Constraint(name, type);
	}

	private void infoEnd() {
		constraint.setInfo(getNodeContent());
		nullAccumulator();
	}

	/**
	 * A constraint is kept only inside a constraints element. constraint is reset either way, so
	 * an info element after this point finds null.
	 */
	private void constraintEnd() {
		if (constraints != null) {
			constraints.add(constraint);
		}
		constraint = null;
	}

	/**
	 * Copies the constraints into one-based dataset slots in document order, so three constraints
	 * fill slots 1, 2 and 3. It requires a matching constraints start. The info is trimmed, so
	 * every constraint needs an info element: a null info cannot be trimmed.
	 */
	private void constraintsEnd() {
		Constraint constraint;

		for (int i = 0; i < constraints.size(); i++) {

			constraint = constraints.get(i);
			observationRequestDataset.setConstraintName(constraint.getName(), i + 1);
			observationRequestDataset.setConstraintType(constraint.getType(), i + 1);
			observationRequestDataset.setConstraintInfo(constraint.getInfo().trim(), i + 1);
		}

		constraints = null;
	}

	private void timeConstraintsStart(Attributes attributes) {
		timeConstraints = new ArrayList<TimeConstraint>();
	}

	/**
	 * A time constraint is complete once its startTime and endTime attributes are read at the
	 * start tag.
	 */
	private void timeConstraintStart(Attributes attributes) {
		if (timeConstraints != null) {
			long startTime = asLong(attributes.getValue("startTime"));
			long endTime = asLong(attributes.getValue("endTime"));

			timeConstraints.add(new TimeConstraint(startTime, endTime));
		}
	}

	/**
	 * Uses one-based slots in document order, as for constraints. For example, the second time
	 * constraint fills slot 2.
	 */
	private void timeConstraintsEnd() {
		TimeConstraint constraint;

		for (int i = 0; i < timeConstraints.size(); i++) {

			constraint = timeConstraints.get(i);
			observationRequestDataset.setTimeConstraintStart(constraint.getStartTime(), i + 1);
			observationRequestDataset.setTimeConstraintEnd(constraint.getEndTime(), i + 1);
		}

		timeConstraints = null;
	}

	/**
	 * Built entirely from attributes and attached to the product at once, so a later proposal
	 * element replaces an earlier one. ObservationXmlReader.fillProposalData also sets a different
	 * ProposalDataset on the product when it is called.
	 */
	private void proposalStart(Attributes attributes) {

		proposalDataset = new ProposalDataset();

		proposalDataset.setId(asLong(attributes.getValue("id")));
		proposalDataset.setProposalId(attributes.getValue("proposalId"));
		proposalDataset.setVersion(asInt(attributes.getValue("version")));
		uplinkProduct.setProposalDataset(proposalDataset);
	}

	/**
	 * A helper class to bundle constraint name, its type and its text.
	 */
	private static class Constraint {

		private final String name;
		private final String type;
		/**
		 * Not final, because it is filled after construction, when the info element closes.
		 */
		private String info;

		private Constraint(String name, String type) {
			this.name = name;
			this.type = type;
		}

		private String getName() {
			return name;
		}

		private String getType() {
			return type;
		}

		private void setInfo(String info) {
			this.info = info;
		}

		private String getInfo() {
			return info;
		}
	}

	/**
	 * A helper class to bundle start and end times of new time constraints.
	 */
	private static class TimeConstraint {

		private final FineTime startTime;
		private final FineTime endTime;

		/**
		 * Wraps the raw long attribute values in FineTime once, so the dataset setters receive
		 * FineTime values.
		 */
		private TimeConstraint(long start, long end) {
			startTime = new FineTime(start);
			endTime = new FineTime(end);
		}

		private FineTime getStartTime() {

			return startTime;
		}

		public FineTime getEndTime() {
			return endTime;
		}
	}
}
