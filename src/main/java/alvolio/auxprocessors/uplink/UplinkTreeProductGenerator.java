/*
 * Builds an UplinkProductTree for one operational day by reading each of that day's observation
 * xml files in several SAX passes, each pass with its own handler. process calls getProduct and
 * hands the tree to saveProduct, which writes it through ProductUtils under the tag from
 * getProductTag. Parsing and IO failures surface as AuxException, with the original exception kept
 * as the cause.
 */
package alvolio.auxprocessors.uplink;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.uplink.xml.BlockExecutionHandler;
import alvolio.auxprocessors.uplink.xml.ObservationRequestHandler;
import alvolio.auxprocessors.uplink.xml.ObservationXmlReader;
import alvolio.auxprocessors.uplink.xml.ParametersHandler;
import alvolio.auxprocessors.uplink.xml.ProposalHandler;
import alvolio.auxprocessors.util.ObservationDataFileUtils;
import alvolio.auxprocessors.util.ProductUtils;
import alvolio.ia.dataset.Product;
import alvolio.ia.obs.auxiliary.uplink.ObservationRequestDataset;
import alvolio.ia.obs.auxiliary.uplink.ProposalDataset;
import alvolio.ia.obs.auxiliary.uplink.UplinkProduct;
import alvolio.ia.obs.auxiliary.uplink.UplinkProductTree;
import alvolio.share.util.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 *  Processes an operational day's worth of science xml files into
 *  a Uplink Product Tree.
 */
public class UplinkTreeProductGenerator
{

    private static final Logger LOGGER = Logger.getLogger(UplinkTreeProductGenerator.class.getName());
    /**
     * Configuration property whose value, when present, replaces DEFAULT_TAG as the tag prefix.
     */
    private static final String TAG_PROP_NAME = "hcss.auxprocessors.uplinktree.tag";
    private static final String DEFAULT_TAG = "LATEST_UPLINK_PRODUCT_TREE";
    
    public UplinkTreeProductGenerator()
    {

    }

    /**
     * Processes the observation xml for this operational day
     *
     * @return the Uplink Product Tree holding one uplink product per observation xml
     */
    public UplinkProductTree getProduct(int odNumber) throws AuxException {

        UplinkProductTree productTree = new UplinkProductTree();

        // The tree starts empty. If getObservationXmls yields no files, the loop does not run and
        // a tree holding only its OD number is returned.
        productTree.setOdNumber(odNumber);

        ObservationXmlReader reader = new ObservationXmlReader();

        try {

            // Each file represents a single uplink product
            for (File xmlObservationFile : ObservationDataFileUtils.getObservationXmls(odNumber)) {

                LOGGER.info("Processing observation xml: " + xmlObservationFile.getPath());

                // Create prod for this obs xml
                FileInputStream observationIn = new FileInputStream(xmlObservationFile);
                // This first pass creates the product itself. The later passes only fill datasets
                // of this product, so this pass must run first.
                UplinkProduct uplinkProduct = reader.makeUplinkProduct(new ObservationRequestHandler(), observationIn);

                // Extract parameter data from observation xml
                ObservationRequestDataset observationRequestDataset = uplinkProduct.getObservationRequestDataset();
                // A FileInputStream consumed by one parse cannot be rewound, so each pass over the
                // observation xml opens the file again.
                reader.fillParameterData(uplinkProduct, new ParametersHandler(observationRequestDataset), new FileInputStream(xmlObservationFile));

                // Extract proposal details from proposal xml
                ProposalDataset proposalDataset = uplinkProduct.getProposalDataset();
                ProposalHandler proposalHandler = new ProposalHandler(proposalDataset);
                // The proposal file is found by the id in the proposal dataset of the product
                // built above, so this lookup can only follow makeUplinkProduct.
                File xmlProposalFile = ObservationDataFileUtils.getProposalFile(proposalDataset.getId());
                LOGGER.info("Processing proposal xml: " + xmlProposalFile.getPath());
                reader.fillProposalData(uplinkProduct, proposalHandler, new FileInputStream(xmlProposalFile));

                // Extract block execution information from observation xml
                reader.fillBlockExecutionData(uplinkProduct, new BlockExecutionHandler(), new FileInputStream(xmlObservationFile));

                // add uplink product to the tree
                productTree.setUplinkProduct(uplinkProduct);
            }

        } catch (SAXException | IOException | ParserConfigurationException e) {
            // NoSuchFileException is an IOException, so it arrives here too. It is kept as the
            // cause, which UplinkTreeProcessor.process checks to tell an OD without observations
            // from other failures.
            throw new AuxException("Error proccessing Uplink Product Tree", e);
        }

        LOGGER.info("Finished processing " + productTree.getRefs().size() + " uplink products from observation xml's");
        return productTree;
    }

    /**
     * Generates the UplinkProductTree for the operational day and saves it
     * under its product tag.
     * @throws AuxException
     */
    void process(int odNumber) throws AuxException
    {
        LOGGER.info("Generating UplinkProduct Tree for OD: " + odNumber);
        saveProduct(getProduct(odNumber), odNumber);
    }

    private void saveProduct(Product prod, int odNumber) throws AuxException
    {
        String writtenFilePath = ProductUtils.writeProductAs(prod, getProductTag(odNumber));
        LOGGER.info("File written to : " + writtenFilePath);
        LOGGER.info("Product Tag : " + getProductTag(odNumber));
    }

    private static String getTagPrefix()
    {
        // Without the property the default prefix is used; otherwise the configured value is used
        // as it is.
        if (Configuration.hasProperty(TAG_PROP_NAME))
        {
            return Configuration.getProperty(TAG_PROP_NAME);
        }
        else
        {
            return DEFAULT_TAG;
        }
    }

    /**
     * Prefix, underscore, then OD number: for example, OD 49 without the property gives
     * "LATEST_UPLINK_PRODUCT_TREE_49".
     */
    static String getProductTag(long odNumber)
    {
        return getTagPrefix() + "_" + odNumber;
    }
}
