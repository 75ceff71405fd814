package alvolio.auxprocessors.ahf;

import alvolio.auxprocessors.AuxException;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.obs.auxiliary.pointing.Aberration;
import alvolio.ia.obs.auxiliary.pointing.Pointing;
import alvolio.ia.obs.auxiliary.pointing.PointingArray;
import alvolio.ia.obs.auxiliary.pointing.PointingDataset;
import alvolio.ia.obs.auxiliary.pointing.PointingProduct;
import alvolio.ia.obs.auxiliary.pointing.SiamProduct;
import alvolio.ia.obs.auxiliary.siam.SiamException;
import alvolio.share.fltdyn.ephem.Ephemerides;
import alvolio.share.fltdyn.math.Attitude;
import alvolio.share.fltdyn.math.Matrix3;
import alvolio.share.fltdyn.math.Quaternion;
import alvolio.share.fltdyn.time.FineTime;
import alvolio.share.util.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The STRSVVResetCorrection is a {@link CorrectionScript} which is capable to apply the correction for data
 * potentially affected by the STR's Stabilised Video Voltage reset jumps anomaly.
 * 
 * The STRSVVResetCorrection takes a {@link PointingProduct} as the argument of {@link STRSVVResetCorrection#applyCorrection(PointingProduct)} 
 * method, thereby each and every quaternion for each instrument is being corrected accordingly. 
 * However, only entire PointingProducts are recognised to be affected by the SVVReset anomaly, therefore corrections of 
 * {@link PointingProduct} which is anomaly free are skipped during the correction procedure.
 * 
 * The STRSVVResetCorrection applies correction to the properly loaded {@link PointingProduct} only for the ODs
 * and time ranges provided by {@link SVVResetConfiguration}.
 */

public class STRSVVResetCorrection implements CorrectionScript {
  
  protected static final String ORBIT_DIR_PROP = "hcss.pointing.orbitdir";
  
  protected static final String ORBIT_FILE_PROP = "hcss.pointing.orbitfile";
  
  protected static final String EPHEM_DIR_PROP = "hcss.pointing.ephemdir";
  
  protected static final String EPHEM_FILE_PROP = "hcss.pointing.ephemfile";

  protected static final String SIAM_DIR_PROP = "hcss.pointing.siamdir";
  
  private static final Logger LOGGER = Logger.getLogger(STRSVVResetCorrection.class.getName());
  
  private static final String VERSION = "2.2";
  
  private static final String VERSION_NOTES = "PointingProduct with focal length correction and uncorrected filtered quaternion. STR BRF/ACA quaternion updated; missing light aberration correction included";
  
  @Override
  public void applyCorrection(PointingProduct pointingProduct) throws AuxException {
    // isEmpty() is true when no OD ranges were loaded. With an empty table, nothing is corrected
    // and only an error is logged.
    if (SVVResetConfiguration.getInstance().isEmpty()) {
      LOGGER.log(Level.SEVERE, "Operational days with finetime ranges not initialised, check configuration");
      return;
    }
    
    // Any failure is logged and passed on, so a partly corrected product is not used.
    try {
      correctPointingProduct(pointingProduct);
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Could not apply STR SVV Reset correction", e);
      throw new AuxException("Could not apply STR SVV Reset correction", e);
    }
  }

  @SuppressWarnings("unchecked")
  private void correctPointingProduct(PointingProduct pointingProduct) throws AuxException {
    final long od = pointingProduct.getOdNumber();
    if (SVVResetConfiguration.getInstance().hasSVVReset(od)){
      LOGGER.info("Applying STR SVV Reset correction for the pointing product with OD: " + od);
      
      final Ephemerides ephems = loadEphemerides();
      final SiamProduct siamProduct = loadSiamProduct(pointingProduct.getSiamId());
      // The hasSVVReset check above meets the precondition of getStartTime and getEndTime. Both
      // return microseconds since 1958, the same scale as the packet time in column 0.
      final long startTime = SVVResetConfiguration.getInstance().getStartTime(od);
      final long endTime = SVVResetConfiguration.getInstance().getEndTime(od);
      
      int sum = 0;
      final Set<String> instrumentKeys = pointingProduct.keySet();
      
      for (String productKey : instrumentKeys) {
        // Entries with History anywhere in their key are not treated as pointing datasets and are
        // left as they are.
        if (productKey.lastIndexOf("History") != -1) {
          continue;
        }
        
        final PointingDataset pointingData = (PointingDataset) pointingProduct.get(productKey);
        final int numberOfPackets = pointingData.getRowCount();
          
        // One pair of SIAM quaternions per dataset, chosen by its trimmed aperture name.
        final SiamBasedQuaternions siamBasedQuaternions = initialiseQuaternions(siamProduct, getAperture(pointingData));
        
        for (int index = 0; index < numberOfPackets; index++) {
          final long packetTime = (Long) pointingData.getValueAt(index, 0);
          // A bound of 0 leaves that side open. Otherwise rows before the start or after the end
          // are skipped, and rows exactly on a bound are corrected.
          if ((packetTime < startTime && startTime != 0) || (packetTime > endTime && endTime != 0)) {
            continue;
          }
          
          // Columns 2, 1 and 3 are each corrected independently with the same packet time.
          applyOffsetToRow(pointingData, index, 2, packetTime, siamBasedQuaternions, ephems);
          applyOffsetToRow(pointingData, index, 1, packetTime, siamBasedQuaternions, ephems);
          applyOffsetToRow(pointingData, index, 3, packetTime, siamBasedQuaternions, ephems);
          // sum counts corrected rows across all datasets, not individual quaternions.
          sum++;
        }
      }
      
      setVersionMeta(pointingProduct);
      
      LOGGER.info("Final STR SVV Reset correction count: " + sum);
      LOGGER.info("Finished Applying STR SVV Reset correction for the pointing product with OD: " + od);
    }
  }
  
  /**
   * Rotates the stored quaternion with the transposed SIAM quaternion and applies the light
   * aberration correction for this packet time. It then rotates back with the SIAM quaternion and
   * overwrites the cell. The cell is read and written in x, y, z, w order.
   */
  private void applyOffsetToRow(PointingDataset pointingDataset, int row, int column, 
      long packetTime, SiamBasedQuaternions sibamBasedQuaternions, Ephemerides ephemerides) {
    final double[] imarray = ((Double1d) pointingDataset.getValueAt(row, column)).toArray();
    Quaternion inputQuaternion = new Quaternion(imarray[0], imarray[1], imarray[2], imarray[3]);
    inputQuaternion = inputQuaternion.multiply(sibamBasedQuaternions.getTransposed());
    final Pointing pointing = new Pointing(new Attitude(inputQuaternion));
    final PointingArray input = new PointingArray(1);
    input.addPointing(0, pointing);
     
    final PointingArray output = Aberration.correct(input, new FineTime[]{new FineTime(packetTime)}, ephemerides);
    
    final Pointing sicPointing = output.getPointing(0);
    final Quaternion x = sicPointing.getAttitude().toQuaternion().multiply(sibamBasedQuaternions.getQuaternion());
    pointingDataset.setValueAt(new Double1d(new double[]{x.getX(), x.getY(), x.getZ(), x.getW()}), row, column);
  }

  private SiamBasedQuaternions initialiseQuaternions(SiamProduct siamProduct, String aperture) {
    final SiamBasedQuaternions siamBasedQuaternions;
    // For these apertures both quaternions are default-constructed instead of taken from the SIAM
    // product.
    if ("Z01_0".equals(aperture) || "Z02_0".equals(aperture) || "H01_0".equals(aperture)){
      siamBasedQuaternions = new SiamBasedQuaternions();
    } else {
      // Both quaternions come from the same matrix, so the transposed one reverses the effect of
      // the other.
      final Matrix3 matrix = siamProduct.getSiamSet(aperture).getMatrix3().copy();
      final Quaternion quaternion = matrix.toQuaternion();
      final Quaternion transposedQuaternion = matrix.mTranspose().toQuaternion();
      siamBasedQuaternions = new SiamBasedQuaternions(quaternion, transposedQuaternion);
    }

    return siamBasedQuaternions;
  }
  
  private Ephemerides loadEphemerides() {
    final String orbitDir = Configuration.getProperty(ORBIT_DIR_PROP);
    final String orbitFileName = Configuration.getProperty(ORBIT_FILE_PROP);
    final String ephemDir = Configuration.getProperty(EPHEM_DIR_PROP);
    final String ephemFileName = Configuration.getProperty(EPHEM_FILE_PROP);
    
    final String orbitFile = orbitDir+File.separator+orbitFileName;
    final String ephemFile = ephemDir+File.separator+ephemFileName;
      
    return new Ephemerides(orbitFile, ephemFile);
  }
  
  private SiamProduct loadSiamProduct(String siamId) throws AuxException {
    final String siamDir = Configuration.getProperty(SIAM_DIR_PROP);
    // The SIAM id is trimmed and given the .SIAM suffix. For id "S1 " and dir /siam the file is
    // /siam/S1.SIAM on Unix.
    final String siamFile = siamDir + File.separator + siamId.trim() + ".SIAM";
    try {
      return new SiamProduct(siamFile);
    } catch (SiamException | IOException ioe) {
      // Both kinds of read failure become an AuxException, which applyCorrection logs and passes on.
      throw new AuxException("Error reading siam file", ioe);
    }
  }
  
  private String getAperture(PointingDataset dataset) {
    return dataset.getAperture().trim();
  }
  
  private void setVersionMeta(PointingProduct haPointingProduct) {
    haPointingProduct.setVersion(VERSION);
    haPointingProduct.setVersionNotes(VERSION_NOTES);
  }

  /**
   * Holds two quaternions based on SIAM :
   *  one used for correction - siamBased
   *  second one used for reversal of the effect of the first one - transposed 
   */
  private static class SiamBasedQuaternions {
    private final Quaternion quaternion;
    private final Quaternion transposed;

    public SiamBasedQuaternions(){
      this.quaternion = new Quaternion();
      this.transposed = new Quaternion();
    }
    
    public SiamBasedQuaternions(Quaternion quaternion, Quaternion transposed){
      this.quaternion = quaternion;
      this.transposed = transposed;      
    }
    
    public Quaternion getQuaternion() {
      return quaternion;
    }
          
    public Quaternion getTransposed() {
      return transposed;
    }
  }
  
}
