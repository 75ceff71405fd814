package alvolio.auxprocessors.eventslog;

import alvolio.access.HcssConnection;
import alvolio.access.LocationException;
import alvolio.access.PacketAccess;
import alvolio.access.ProductReader;
import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.util.OperationalDayUtils;
import alvolio.binstruct.BinaryStructure;
import alvolio.binstruct.PacketSequence;
import alvolio.binstruct.PusTmBinStruct;
import alvolio.ia.obs.auxiliary.od.OperationalDaySummaryItem;
import alvolio.share.fltdyn.time.FineTime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * The eventslog_processor package creates Alvolio auxiliary products of
 * type EventsLog. The primary purpose of this utility is to provide a list
 * of packet information for a given Operation Day. Prior to generating the
 * auxiliary product the program will query for TM packets of type 5.
 * 
 */
public class EventsLogQuery {

    private static final Logger LOGGER = Logger.getLogger(EventsLogQuery.class.getName());
    /**
     * Only packets of PUS service type 5 are requested.
     */
    private static final int TYPE = 5;
    private List<EventsLogTmPacket> list;

	/**
	 * Covers the operational day from its summary start time to its end time. Each packet read
	 * becomes one EventsLogTmPacket, kept in the order the sequence yields them.
	 */
	public EventsLogQuery(int odNumber) throws AuxException {
        OperationalDaySummaryItem odsum = OperationalDayUtils
                .getOperationalDayItemForOdNumber(odNumber);

        FineTime startTime = odsum.getStartTime();
        FineTime endTime = odsum.getEndTime();

        try {
            LOGGER.info("Start to query for TM start time " + startTime+ " to end time " + endTime);
            PacketSequence ps = getPacketSequence(startTime, endTime);
            list = new ArrayList<EventsLogTmPacket>();
            Iterator<BinaryStructure> iter = ps.iterator();
            while (iter.hasNext()) {
                PusTmBinStruct packet = (PusTmBinStruct) iter.next();
                
                list.add(new EventsLogTmPacket(packet));
            }
            LOGGER.info(list.size() +" events log telemetry packets found");
        } catch (Exception e) {
            throw new AuxException("An error occurred generating list of EventsLogTmPacket: "
                    + e.getMessage(), e);
        }
    }
	
	/**
	 * Never null once the constructor has returned.
	 */
	List<EventsLogTmPacket> getEventsLogTmPackets() {
		return list;
	}

	/**
	 * Query packet sequence of Telemetry packets by packet type.
	 * 
	 * @param startTime
	 * @param endTime
	 * @return Packet sequence
	 */
	private PacketSequence getPacketSequence(FineTime startTime, FineTime endTime)
			throws LocationException {
		PacketAccess packetAccess = new PacketAccess(startTime, endTime);
		// Only the packet type is filtered; all APIDs and subtypes in the time window are read.
		packetAccess.setType(TYPE);
		ProductReader reader = HcssConnection.getConnection(packetAccess);
		return new PacketSequence(reader);
	}
}
