/*
 * Runs a SAX parse of one XML stream with a handler the caller supplies, then takes the handler's
 * result and links it into an UplinkProduct. makeUplinkProduct creates the product through an
 * ObservationRequestHandler. The fill methods add block execution and proposal data to an existing
 * product. fillProposalData needs the product's observation request dataset already set, so
 * makeUplinkProduct must run before it. Each call builds a fresh parser.
 */
package alvolio.auxprocessors.uplink.xml;

import alvolio.ia.obs.auxiliary.uplink.ObservationBlockExecutionDataset;
import alvolio.ia.obs.auxiliary.uplink.ProposalDataset;
import alvolio.ia.obs.auxiliary.uplink.UplinkProduct;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class reads an XML observation file.
 * It delegates each part of the parsing to a specific DefaultHandler.
 */
public class ObservationXmlReader {

    public UplinkProduct makeUplinkProduct(ObservationRequestHandler handler, InputStream stream)
	throws SAXException, IOException, ParserConfigurationException {

	parse(handler, stream);
	return handler.getUplinkProduct();
    }

    /**
     * Stamps the parsed block execution dataset with the product's obsid before attaching it.
     */
    public void fillBlockExecutionData(UplinkProduct product,
					BlockExecutionHandler handler, InputStream stream)
	throws ParserConfigurationException, SAXException, IOException {

	parse(handler, stream);

	ObservationBlockExecutionDataset observationBlockExecutionDataset = handler
	    .getObservationBlockExecutionDataset();
	observationBlockExecutionDataset.setObsid(product.getObsid());
	product.setObservationBlockExecutionDataset(observationBlockExecutionDataset);
    }

    public void fillProposalData(UplinkProduct product, ProposalHandler handler, InputStream stream)
	throws SAXException, IOException, ParserConfigurationException {

	parse(handler, stream);
	ProposalDataset proposalDataset = handler.getProposalDataset();
	proposalDataset.setObsid(product.getObsid());
	// Requires the product's observation request dataset, which makeUplinkProduct sets.
	proposalDataset.setObsRequestId(product.getObservationRequestDataset().getObsRequestId());
	product.setProposalDataset(proposalDataset);
    }

     /**
      * Only parses. Whatever the ParametersHandler collects stays in the handler and is not linked
      * to the product here.
      */
     public void fillParameterData(UplinkProduct product, ParametersHandler handler, InputStream stream)
	throws ParserConfigurationException, SAXException, IOException {

	parse(handler, stream);
	
     }

    public ObservationHandler.ObservationSummary getObservationSummary(ObservationHandler handler, InputStream stream)
	throws SAXException, IOException, ParserConfigurationException {

	parse(handler, stream);
	return handler.getObservationSummary();
    }

    private void parse(DefaultHandler handler, InputStream stream) throws ParserConfigurationException, SAXException, IOException {
	SAXParser parser = newSAXParser();
	parser.parse(new InputSource(stream), handler);
    }

    /**
     * A new factory and parser are made for every parse, so no parser state carries over between
     * streams. If the platform parser does not recognize one of these features, setFeature throws
     * and no parser is returned.
     */
    private SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
	SAXParserFactory factory = SAXParserFactory.newInstance();
	// do not resolve external entities or DTDs from the input
	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	return factory.newSAXParser();
    }
}
