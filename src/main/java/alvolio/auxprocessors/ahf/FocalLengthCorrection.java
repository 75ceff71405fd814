/*
 * Re-estimates the attitude quaternion stored in every row of every table of a pointing product
 * from star directions, after rescaling the star tangents with factors chosen by operational day
 * (OD). applyCorrection calls correctPointingProduct(prod), which picks the two scale factors or
 * returns early, then calls the overload that loads ACMS telemetry and a star catalogue and walks
 * the rows. For each row, the stars come either from the tracker slots of the nearest telemetry
 * record (getStarsFromTM) or, failing that, from a field-of-view cone search (getStars). Up to
 * nine of them are paired with catalogue vectors and solved with qMethod. The fixed quaternion
 * qStr2aca and the cone limit maxAngRad are shared by all these steps.
 */
package alvolio.auxprocessors.ahf;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.util.DatasetUtils;
import alvolio.auxprocessors.util.ProductUtils;
import alvolio.ia.dataset.Column;
import alvolio.ia.dataset.LongParameter;
import alvolio.ia.dataset.TableDataset;
import alvolio.ia.io.ascii.AsciiTableTool;
import alvolio.ia.io.ascii.CsvParser;
import alvolio.ia.io.ascii.TableTemplate;
import alvolio.ia.numeric.ArrayData;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Double2d;
import alvolio.ia.numeric.Int1d;
import alvolio.ia.numeric.Long1d;
import alvolio.ia.numeric.Selection;
import alvolio.ia.numeric.toolbox.AbstractArrayPredicate;
import alvolio.ia.numeric.toolbox.basic.Basic;
import alvolio.ia.numeric.toolbox.basic.Sort;
import alvolio.ia.numeric.toolbox.matrix.EigenvalueDecomposition;
import alvolio.ia.numeric.toolbox.matrix.MatrixMultiply;
import alvolio.ia.numeric.toolbox.matrix.MatrixTranspose;
import alvolio.ia.obs.auxiliary.acms.AcmsDtmStrDataset;
import alvolio.ia.obs.auxiliary.acms.AcmsTelemetryProduct;
import alvolio.ia.obs.auxiliary.pointing.PointingProduct;
import alvolio.share.fltdyn.math.Direction;
import alvolio.share.fltdyn.math.Matrix3;
import alvolio.share.fltdyn.math.Quaternion;
import alvolio.share.fltdyn.math.Vector3;
import alvolio.share.fltdyn.time.FineTime;
import alvolio.share.unit.Angle;
import alvolio.share.util.Configuration;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FocalLengthCorrection implements CorrectionScript{

	/**
	 * Named after AhfProcessor, so this class logs through that processor's logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(AhfProcessor.class.getName());

	/**
	 * Configuration key whose value is the path given to readStrCat; when the key is absent the
	 * product is returned unchanged.
	 */
	private static final String STARS_FILE_PROP_NAME = "hcss.auxprocessors.ahf.stars_file";

	// maximum time difference accepted between the pointing time and the closest ACMS record
	private static final long MAX_DIFF = 4000000L;
	
	/**
	 * Fixed unit quaternion between two frames. Its conjugate is applied to each row quaternion
	 * before stars are projected, and the q-method result is multiplied by it before being written
	 * back.
	 */
	Quaternion qStr2aca = new Quaternion(0.0001953842,-0.02993422,-0.9995519,2.061553E-5).mNormalize();

	
	@Override
	public void applyCorrection(PointingProduct pointProduct) throws AuxException {
		try {
			// Every exception is logged and passed on, so a partly corrected product is not used.
			correctPointingProduct(pointProduct);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Could not apply Focal Length Correction",e);
			throw new AuxException("Could not apply Focal Length Correction", e);
		}

	}
	
	
	
	/**
	 * 
	 * Davenport q-method: returns the normalised eigenvector of the K matrix
	 * belonging to its largest eigenvalue, as a quaternion.
	 * 
	 */

	private Quaternion qMethod(int count,Double2d B,Double2d V) {

        // Cm = Bᵀ·V is the 3×3 sum of outer products of measured and catalogue vectors, so row k
        // of B must describe the same star as row k of V.
        Double2d Baux = (Double2d)B.apply(MatrixTranspose.FUNCTION);

        Double2d  Cm = (Double2d)Baux.apply(new MatrixMultiply(V));

        double[][] auxCm = Cm.toArray()                ;

        Matrix3 Cm3        = new Matrix3(auxCm)                                                                        ;
        // sigma is the trace of Cm, used both in the top-left block and as the bottom-right entry
        // of K.
        double sigmaCmFlash = Cm3.trace()                                                          ;

        Double2d auxCmt = (Double2d)Cm.apply(MatrixTranspose.FUNCTION);

        Double2d K11 = new Double2d(Cm)                            ;

        // K11 now holds the symmetric part S = Cm + Cmᵀ.
        K11.add(auxCmt)         ; 

        // z is built from the antisymmetric part of Cm and fills the off-diagonal border of K.
        Double1d autoK14  = new Double1d(new double[]{Cm.get(1,2)-Cm.get(2,1),Cm.get(2,0)-Cm.get(0,2),Cm.get(0,1)-Cm.get(1,0)});

        Double2d auxK = new Double2d(new double[][] {
        		{1.0,0.0,0.0},
        		{0.0,1.0,0.0},
        		{0.0,0.0,1.0}
        	});

        auxK.multiply(sigmaCmFlash)     ;

        Double2d K12 = new Double2d(K11)                        ;

        // The top-left 3×3 block of K is S − sigma·I.
        K12.subtract(auxK)         ;

        // The row z is appended first, making a 4×3 matrix, so that the four-element column (z,
        // sigma) then fits and gives the 4×4 K = [[S − σI, z], [zᵀ, σ]].
        K12.append(autoK14, 0);
        K12.append(autoK14.copy().append(sigmaCmFlash), 1);

        //This is our K

        EigenvalueDecomposition ev = (EigenvalueDecomposition) K12.apply(new EigenvalueDecomposition());
        
        Double2d q = ev.getV();
        
        Double1d eValues = ev.getRealEigenvalues();
        
        // The exact equality test below is sound because maxEV is taken from the same array it is
        // compared with.
        final double maxEV = (Double) eValues.apply(Basic.MAX);
        
        int[] rtnEV = (eValues.where(new AbstractArrayPredicate() {
			
			@Override
			public boolean calc(double item) {
				return item==maxEV;
			}
		}).toInt1d().toArray());
        
        //Eigenvectors belonging to the largest eigenvalue
        
        Double2d qBiggest = new Double2d();

        // Copies only the eigenvector columns whose eigenvalue equals the maximum; with a tie
        // several columns are kept, but only the first one is read below.
        for (int irow=0;irow<q.getDimension(0);irow++) {
        	Double1d row = new Double1d();
        	for (int icol=0;icol<rtnEV.length;icol++) {
        		row.append(q.get(irow, rtnEV[icol]));
        	}
        	qBiggest.append(row,0);
        }
        
        // Rows 0–2 hold the vector part and row 3 the scalar part, matching K's layout with z in
        // the last column.
        return (new Quaternion(qBiggest.get(0,0),qBiggest.get(1,0),qBiggest.get(2,0),qBiggest.get(3,0))).normalize();
        
	}
	
	
	/**
	 * Builds the star table for one attitude from the stars the tracker reported in the ACMS
	 * record closest to dateTime. Returns null when there are no records or the closest one is too
	 * far in time, which makes the caller use getStars instead.
	 */
	private TableDataset getStarsFromTM(AcmsTelemetryProduct prod,long dateTime,Quaternion qStr,TableDataset str_catalog,boolean onlyTrackable) {
		TableDataset photo_tab_bounded = new TableDataset();
		
		Double1d photo_tan_y = new Double1d();
		Double1d photo_tan_z = new Double1d();
		
		Double1d mag_ = new Double1d();
		
		Int1d isTrackable_ = new Int1d();
		
		Int1d index_ = new Int1d();
		
		Double1d ra_ = new Double1d();
		Double1d dec_ = new Double1d();
		
		
		Double1d inertX_ = new Double1d();
		Double1d inertY_ = new Double1d();
		Double1d inertZ_ = new Double1d();
		
		int ntr = 0;
		
		if (onlyTrackable) ntr = 1;
		
		// Removes the fixed qStr2aca rotation from the attitude; the resulting quaternion defines
		// the frame in which stars are projected.
		Quaternion qAca2paste = qStr.multiply(qStr2aca.conjugate());

		
		// The frame's x axis in inertial coordinates, used as the boresight for the cone test.
		Vector3 xStrInert = qAca2paste.rotateI();

		AcmsDtmStrDataset dtmDataset = prod.getAcmsDtmStrDataset();
        
        // Signed time offsets of every DTM record from the pointing time; their absolute values
        // pick the record.
        Long1d difft = ((Long1d) dtmDataset.getColumn("recordTime").getData()).copy().subtract(dateTime);
        Long1d absDiff = (Long1d) difft.apply(Basic.ABS);
        
        
        if (absDiff.length()==0) {
        		LOGGER.warning("DTM dataset empty!!");
        		return null;
        }
        
        long thisMinDiff = (Long) absDiff.apply(Basic.MIN);
        
        if (thisMinDiff>MAX_DIFF) {
        		LOGGER.warning("No valid ACMS data within range");
        		
        		return null;
        }
        
        
        
        // With several records equally close, the first one is taken.
        int minIx = absDiff.where(absDiff.eq(thisMinDiff)).toInt1d().get(0);
        
        
        Long1d catIDs = new Long1d();
        
        // Collects the catalogue IDs from the eighteen tracker slots of that record into catIDs,
        // in slot order; an ID reported by two slots is appended twice.
        getStarCatalogueData(dtmDataset,"01",minIx,catIDs);
        getStarCatalogueData(dtmDataset,"02",minIx,catIDs);
        getStarCatalogueData(dtmDataset,"03",minIx,catIDs);
        getStarCatalogueData(dtmDataset,"04",minIx,catIDs);
        getStarCatalogueData(dtmDataset,"05",minIx,catIDs);
        getStarCatalogueData(dtmDataset,"06",minIx,catIDs);
        getStarCatalogueData(dtmDataset,"07",minIx,catIDs);
        getStarCatalogueData(dtmDataset,"08",minIx,catIDs);
        getStarCatalogueData(dtmDataset,"09",minIx,catIDs);
        getStarCatalogueData(dtmDataset,"10",minIx,catIDs);
        getStarCatalogueData(dtmDataset,"11",minIx,catIDs);
        getStarCatalogueData(dtmDataset,"12",minIx,catIDs);
        getStarCatalogueData(dtmDataset,"13",minIx,catIDs);
        getStarCatalogueData(dtmDataset,"14",minIx,catIDs);
        getStarCatalogueData(dtmDataset,"15",minIx,catIDs);
        getStarCatalogueData(dtmDataset,"16",minIx,catIDs);
        getStarCatalogueData(dtmDataset,"17",minIx,catIDs);
        getStarCatalogueData(dtmDataset,"18",minIx,catIDs);
        
        int iValid = 0;
        
        // Only IDs below 65000 are kept, and each kept ID is used directly as a row position in
        // the catalogue table.
        Long1d valid = catIDs.get(catIDs.where(catIDs.lt(65000L)));
        

        for (int ival=0;ival<valid.length();ival++) {
        	       
        		int iStar = (int) valid.get(ival);
        		
        		// When onlyTrackable is set, stars whose catalogue trackable flag is not 1 are
        		// skipped.
        		if ( ( (ntr==0) |
                    ((ntr==1) & (((Int1d) str_catalog.getColumn("trackable").getData()).get(iStar)==1)) )) {
        		
        		double x_ = (Double) str_catalog.getColumn("X_cat").getData().getScalarAt(iStar);
        		double y_ = (Double) str_catalog.getColumn("Y_cat").getData().getScalarAt(iStar);
        		double z_ = (Double) str_catalog.getColumn("Z_cat").getData().getScalarAt(iStar);
        		
        		Vector3 starInert = new Vector3(x_,y_,z_);
        		
			
			double angle_ = xStrInert.angle(starInert);
			
			// Only logs: a tracked star outside the cone is still counted and added below.
			if (angle_ > maxAngRad) {
				LOGGER.warning("Warning!! Star id = "+iStar+" that was tracked does not appear to be within the STR FOV");
			}
		
				iValid = iValid +1;
			
				// Star direction expressed in the projection frame.
				Vector3 photo_vec = qAca2paste.conjugate().rotateVector(starInert);
			
				// Tangent coordinates: starY = −y/x and starZ = z/x. For example, (0.99, 0.01,
				// −0.02) gives starY ≈ −0.0101 and starZ ≈ −0.0202.
				photo_tan_y.append(-photo_vec.getY()/photo_vec.getX());
				photo_tan_z.append(photo_vec.getZ()/photo_vec.getX());
				
				
				
				index_.append((Integer) str_catalog.getColumn("index").getData().getScalarAt(iStar));
				mag_.append((Double) str_catalog.getColumn("mag").getData().getScalarAt(iStar));
				isTrackable_.append((Integer) str_catalog.getColumn("trackable").getData().getScalarAt(iStar));
				
				Direction dir = new Direction(starInert);
				
				ra_.append(dir.getRaDegrees());
				dec_.append(dir.getDecDegrees());
				
				inertX_.append(x_);
				inertY_.append(y_);
				inertZ_.append(z_);
			
        	} 
			
        		
        	}
		
		photo_tab_bounded.addColumn("starY", new Column(photo_tan_y,null,"tan of star projected Y angle in STR FoV"));
		photo_tab_bounded.addColumn("starZ", new Column(photo_tan_z,null,"tan star projected Z angle in STR FoV"));
		photo_tab_bounded.addColumn("starIndex", new Column(index_,null,"star index in catalogue"));
		photo_tab_bounded.addColumn("starMag", new Column(mag_,null,"star magnitude in catalogue"));
		
		photo_tab_bounded.addColumn("isTrackable", new Column(isTrackable_,null,"star trackable flag"));
		
		
		photo_tab_bounded.addColumn("RA", new Column(ra_,null,"star RA"));
		photo_tab_bounded.addColumn("DEC", new Column(dec_,null,"star RA"));
		
		photo_tab_bounded.addColumn("inertX", new Column(inertX_,null,"star J2000 X"));
		photo_tab_bounded.addColumn("inertY", new Column(inertY_,null,"star J2000 Y"));
		photo_tab_bounded.addColumn("inertZ", new Column(inertZ_,null,"star J2000 Z"));
		
		
		
		// nStars always equals the number of rows appended above; correctPointingProduct sizes its
		// matrices from it.
		photo_tab_bounded.getMeta().set("nStars",new LongParameter(iValid,"number of stars in FoV"));
		
		return photo_tab_bounded;
	}
	
	/**
	 * Multiplicative conversion factors taken from Angle units; degTorad holds the same value as
	 * torad.
	 */
	double torad = Angle.DEGREES.to(Angle.RADIANS);

	double radtoarcsec = Angle.RADIANS.to(Angle.SECONDS_ARC);
	
	double degTorad = Angle.DEGREES.to(Angle.RADIANS);
	
	/**
	 * Half-angle, in radians, of the cone around the boresight used as the star field of view
	 * (about 7.78°).
	 */
	double maxAngRad = 0.1357		;
	
	
	/**
	 * One formatter shared by all instances, used once in the static block to parse the J2000
	 * epoch string.
	 */
	static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	
	static final String j2000 = "2000-01-01T00:00:00-0000";
	   
	   static Date parsedDate;
	   static FineTime date2000;
	   static {
	       // If parsing fails, the stack trace is printed and parsedDate and date2000 stay null.
	       try {
	           parsedDate = df.parse(j2000);
	           date2000 = new FineTime(parsedDate);
	       } catch (ParseException e) {
	          e.printStackTrace();
	       }
	   }
	
	
	/**
	 * Builds the same star table as getStarsFromTM, but from geometry alone: catalogue rows whose
	 * direction lies within maxAngRad of the boresight of quat.
	 */
	private TableDataset getStars(Quaternion quat,TableDataset str_catalog,boolean onlyTrackable) {
		TableDataset photo_tab_bounded = new TableDataset();
		
		Double1d photo_tan_y = new Double1d();
		Double1d photo_tan_z = new Double1d();
		
		Double1d mag_ = new Double1d();
		
		Int1d isTrackable_ = new Int1d();
		
		Int1d index_ = new Int1d();
		
		Double1d ra_ = new Double1d();
		Double1d dec_ = new Double1d();
		
		
		Double1d inertX_ = new Double1d();
		Double1d inertY_ = new Double1d();
		Double1d inertZ_ = new Double1d();
		
		int[] rangeStrCat;
		
		
		
		if (!onlyTrackable) {
			rangeStrCat = new int[] {str_catalog.getColumn("trackable").getData().getSize()};
		}
		else {
			// Row positions of the catalogue whose trackable flag equals 1.
			rangeStrCat = str_catalog.getColumn("trackable").getData().where(new AbstractArrayPredicate() {
				
				@Override
				public boolean calc(int item) {
					return item==1;
				}
			}).toInt1d().toArray();
		}
		
		Quaternion qAca2paste = quat.multiply(qStr2aca.conjugate());

		
		Vector3 xStrInert = qAca2paste.rotateI();
		
		int iValid = 0;
		
		
		for (int iRange : rangeStrCat) {
			double x_ = (Double) str_catalog.getColumn("X_cat").getData().getScalarAt(iRange);
    			double y_ = (Double) str_catalog.getColumn("Y_cat").getData().getScalarAt(iRange);
    			double z_ = (Double) str_catalog.getColumn("Z_cat").getData().getScalarAt(iRange);
			
    			Vector3 starInert = new Vector3(x_,y_,z_);
    			
		
			double angle_ = xStrInert.angle(starInert);
			
			// The angle is compared in radians, the same unit as maxAngRad; stars exactly on the
			// limit are kept.
			if ((angle_ <= maxAngRad)) {
				iValid = iValid +1;

				Vector3 photo_vec = qAca2paste.conjugate().rotateVector(starInert);
			
				photo_tan_y.append(-photo_vec.getY()/photo_vec.getX());
				photo_tan_z.append(photo_vec.getZ()/photo_vec.getX());
				

				index_.append((Integer) str_catalog.getColumn("index").getData().getScalarAt(iRange));
				mag_.append((Double) str_catalog.getColumn("mag").getData().getScalarAt(iRange));
				isTrackable_.append((Integer) str_catalog.getColumn("trackable").getData().getScalarAt(iRange));
				
				Direction dir = new Direction(starInert);
				
				ra_.append(dir.getRaDegrees());
				dec_.append(dir.getDecDegrees());
				
				inertX_.append(x_);
				inertY_.append(y_);
				inertZ_.append(z_);
			
        		}
        	}
		
		photo_tab_bounded.addColumn("starY", new Column(photo_tan_y,null,"tan of star projected Y angle in STR FoV"));
		photo_tab_bounded.addColumn("starZ", new Column(photo_tan_z,null,"tan star projected Z angle in STR FoV"));
		photo_tab_bounded.addColumn("starIndex", new Column(index_,null,"star index in catalogue"));
		photo_tab_bounded.addColumn("starMag", new Column(mag_,null,"star magnitude in catalogue"));
		
		photo_tab_bounded.addColumn("isTrackable", new Column(isTrackable_,null,"star trackable flag"));
		
		
		photo_tab_bounded.addColumn("RA", new Column(ra_,null,"star RA"));
		photo_tab_bounded.addColumn("DEC", new Column(dec_,null,"star RA"));
		
		photo_tab_bounded.addColumn("inertX", new Column(inertX_,null,"star J2000 X"));
		photo_tab_bounded.addColumn("inertY", new Column(inertY_,null,"star J2000 Y"));
		photo_tab_bounded.addColumn("inertZ", new Column(inertZ_,null,"star J2000 Z"));
		
		
		
		photo_tab_bounded.getMeta().set("nStars",new LongParameter(iValid,"number of stars in FoV"));
		
		return photo_tab_bounded;
	}
	
	/**
	 * Loads the tab-delimited catalogue as eleven typed columns. X_cat/Y_cat/Z_cat are read as
	 * inertial vectors, trackable as a 0/1 flag, and index as the ID matched by
	 * correctPointingProduct.
	 */
	private TableDataset readStrCat(String filePath) throws IOException {
		
		AsciiTableTool atm = new AsciiTableTool();
		CsvParser dataParser = new CsvParser();
		dataParser.setDelimiter('\t');
		atm.setParser(dataParser);

		// Create a template for the data table to be parsed
		TableTemplate template = new TableTemplate(11);
		template.setNames(new String[] { "X_cat", "Y_cat", "Z_cat", "mag", "fCorrectFct", "trackable","index","val1","val2","val3","val4" });
		template.setTypes(new String[] { "Double", "Double", "Double", "Double", "Double","Integer","Integer","Integer","Integer","Integer","Integer" });
		template.setUnits(new String[] { "N/A", "N/A", "N/A", "mag", "N/A","N/A","N/A","N/A","N/A","N/A","N/A"});
		atm.setTemplate(template);

		// Load table from the given file
		return atm.load(filePath);
	}
	
	/**
	 * Appends to catIDs the catalogue ID that tracker slot sn_ reported in DTM row colR. The slot
	 * is skipped when it has no ID, or when either of its reported positions is zero.
	 */
	private void getStarCatalogueData(TableDataset dtm,String sn_,int colR,Long1d catIDs) {
		
		ArrayData catDat = DatasetUtils.getData(dtm, "str"+sn_+"catId");
		
		Double1d posY_1 = (Double1d) DatasetUtils.getData(dtm, "str"+sn_+"PosY");
		Double1d posZ_1 = (Double1d) DatasetUtils.getData(dtm, "str"+sn_+"PosZ");
		
		// The ID column may arrive as doubles, where NaN means no star, or as longs.
		if ((catDat instanceof Double1d)) {
			Double1d datD = (Double1d) catDat;
			
			if (!Double.isNaN(datD.get(colR))) {
				// The whole column is converted to longs, and then only entry colR is read.
				Long1d prov = (Long1d) datD.asType(Long1d.class);
				long val = prov.get(colR);
				if (val != 0 && (posY_1.get(colR) != 0) && (posZ_1.get(colR) != 0)){
					catIDs.append(val);
				}
			}
		}
		else {
			long val = ((Long1d) catDat).get(colR);
			if (val != 0 && (posY_1.get(colR) != 0) && (posZ_1.get(colR) != 0)){
				catIDs.append(val);
			}
		}
		
	}
	
	
	/**
	 * Chooses tangent scale factors by OD: below 320, 320–761, and 762–865 except 858 each get
	 * their own pair. Any other OD, e.g. 858 or 900, returns without touching the product.
	 */
	private void correctPointingProduct(PointingProduct prod) throws IOException {
		
		LOGGER.info("Applying STR 2D - Focal Length correction for the pointing product with OD: "+prod.getOdNumber());
		
		long od = prod.getOdNumber();
		
		double tan_y_scale = 0;
		double tan_z_scale = 0;
		
		if (od<320) {
			tan_y_scale = .99996756507485;
			tan_z_scale = .99973998112109;
		} else if (od >=320 && od<=761) {
			LOGGER.info("OD before 761 -- full correction required");
			tan_y_scale = .99977979472657;
			tan_z_scale = .99952562326147;
		} else if (od>761 && od<866 && od!=858) {
			LOGGER.info("1D correction already applied -- residual correction required");
			tan_y_scale =  1.00013342;
			tan_z_scale =  0.99987925;
		} else {
			LOGGER.info("2D correction already applied -- no correction required");
			return;
		}
		
		correctPointingProduct(prod, tan_y_scale, tan_z_scale);
	}
	
	
	/**
	 * Replaces each row's quaternion with a q-method solution built from the row's star
	 * directions, with their tangents rescaled by tan_y_scale and tan_z_scale.
	 */
	private void correctPointingProduct(PointingProduct prod,double tan_y_scale,double tan_z_scale) throws IOException {
		

		long od = prod.getOdNumber();
		
		AcmsTelemetryProduct acmsProduct = null;
		// A failed telemetry load only logs; acmsProduct stays null, and every row then uses the
		// geometric star search.
		try {
			acmsProduct = ProductUtils.loadAcmsTelemetryProduct(od);

		} catch (AuxException e) {
			LOGGER.warning("AcmsTelemetryProduct not found for od: " + od);
		}
		
		ArrayList<Quaternion> quats = new ArrayList<Quaternion>();
		
		
		// Returns without error, so applyCorrection reports success while nothing is changed.
		if (!Configuration.hasProperty(STARS_FILE_PROP_NAME)) {
			LOGGER.severe("Property " + STARS_FILE_PROP_NAME + " not found.");

			return;
		}

		String starFileStr = Configuration.getProperty(STARS_FILE_PROP_NAME);

		TableDataset strCat = readStrCat(starFileStr);
		
		
		Double2d strXYZ = new Double2d();
		
		// Appending along dimension 1 makes strXYZ an n×3 matrix, one catalogue vector per row, in
		// the same row order as strIndex.
		strXYZ.append((Double1d) strCat.getColumn("X_cat").getData(), 1);
		strXYZ.append((Double1d) strCat.getColumn("Y_cat").getData(), 1);
		strXYZ.append((Double1d) strCat.getColumn("Z_cat").getData(),1);
		
		Int1d strIndex = (Int1d) strCat.getColumn("index").getData();
		
		for (String tName : (Set<String>) prod.keySet()) {
			TableDataset table = (TableDataset) prod.get(tName);

			for (int i = 0; i < table.getRowCount(); ++i) {

				// Column 0 of each row is read as the time and column 2 as a four-element
				// quaternion; column 2 is overwritten at the end of the row.
				long dateTime = (Long) table.getValueAt(i, 0);
				
				double[] qualData = ((Double1d) table.getValueAt(i, 2)).toArray();
				
				Quaternion qBa = new Quaternion(qualData[0],qualData[1],qualData[2],qualData[3]);
				
				TableDataset photons = null;
				
				if (acmsProduct != null)
					photons = getStarsFromTM(acmsProduct,dateTime, qBa, strCat, true);
				// Also covers getStarsFromTM returning null for this particular time.
				if (photons == null)
					photons = getStars(qBa,strCat,true);
				
				int nStars = (int) ((LongParameter) photons.getMeta().get("nStars")).getLong();
				
				
				Double2d U = new Double2d(nStars, 3);
				Double2d Utemp1 = new Double2d();
				Double2d Usel = new Double2d();
				Double2d tempS = new Double2d();
				Int1d trackedStarId = new Int1d();
				Int1d trackedStarIdSel = new Int1d();
				Int1d trackedStarIdtemp = new Int1d();
				double scaleFactor = 0;
				Double1d auxS = new Double1d();
				Double1d starMag_ = new Double1d();
				
				for (int istar = 0; istar < nStars; ++istar) {
					double tan_y = (Double) photons.getColumn("starY").getData().getScalarAt(istar);
					double tan_z = (Double) photons.getColumn("starZ").getData().getScalarAt(istar);
					


					// Norm of (1, sy·tan_y, sz·tan_z). With both scales at 1 and tangents 0.1 and
					// 0.2, scaleFactor = √1.05 ≈ 1.0247.
					scaleFactor = Math.sqrt(1 + Math.pow((tan_y_scale * tan_y),2) + Math.pow((tan_z_scale* tan_z),2));

					
					// Since starY = −y/x, the row (1, −tan_y·sy, tan_z·sz)/scaleFactor is the unit
					// star direction with its tangents rescaled; with sy = sz = 1 it equals the
					// projected direction normalised.
					U.set(istar,0,1/scaleFactor);
					U.set(istar,1,-tan_y*tan_y_scale/scaleFactor);
					U.set(istar,2,tan_z*tan_z_scale/scaleFactor);
	
					
					trackedStarId.append((Integer) photons.getColumn("starIndex").getData().getScalarAt(istar));
					
					
					// off-axis angle of the star, used to order the stars before the magnitude based selection
					auxS.append(Math.acos(U.get(istar, 0)));
					
					starMag_.append((Double) photons.getColumn("starMag").getData().getScalarAt(istar));
				}
				
				// star order by decreasing off-axis angle
				Int1d sortIdx = (Int1d) auxS.apply(Sort.BY_INDEX);
				// Sort.BY_INDEX orders by ascending angle, so reversing yields stars from the
				// largest to the smallest off-axis angle.
				sortIdx = (Int1d) sortIdx.apply(Basic.REVERSE);
				
				
				Selection aSel = new Selection(sortIdx);
				
				Int1d trackedStarIdAux = trackedStarId.get(aSel);
				
				//Magnitudes in the same order
				starMag_ = starMag_.get(aSel);

				
				
				int[] tempSidl = sortIdx.toArray();
				
				
				
				// U rows copied into the same order as trackedStarIdAux and starMag_.
				for (int ist : tempSidl) {
					Utemp1.append(U.get(ist),0);
				}
				
				
				// at most 9 stars are used: bright ones (mag <= 5) first, completed with fainter ones
				int nStar = 9;
				// With more than nine stars, up to nine of magnitude ≤ 5 are taken in angle order
				// and the rest are filled from the fainter ones in the same order. For example, 12
				// stars with 4 bright gives those 4 plus the first 5 faint.
				if (nStars <= 9) {
					nStar = nStars;
					Usel = Utemp1.copy();
					trackedStarIdSel = trackedStarIdAux.copy();
				} else {
					int iStarUsed = 0;
					for (int istar = 0; istar < nStars; ++istar) {
						if (starMag_.get(istar) <= 5) {
							if (iStarUsed <= 8) {
								++iStarUsed;
								Usel.append(Utemp1.get(istar),0);
								trackedStarIdSel.append( trackedStarIdAux.get(istar));
							}
						} else {
							tempS.append(Utemp1.get(istar),0);
							trackedStarIdtemp.append( trackedStarIdAux.get(istar));
						}
					}
					// Enough faint stars always exist here: with b bright stars and b < 9, there
					// are nStars − b > 9 − b faint ones.
					if (trackedStarIdSel.getSize()<9) {
						int nMissing = 9-trackedStarIdSel.getSize();
						
						for (int i_=0;i_<nMissing;i_++) {
							Usel.append(tempS.get(i_),0);
							trackedStarIdSel.append(trackedStarIdtemp.get(i_));
						}
					}
				}
				
				
				//Catalogue vectors of the selected stars
				Double2d V = new Double2d();
				
				for (int istar = 0; istar < nStar; ++istar ) {
					
					final int trackedStar = trackedStarIdSel.get(istar); 
					// Catalogue rows whose index equals the selected star's ID. An ID matching no
					// row, or several rows, leaves V with fewer or more rows than Usel, breaking
					// the row pairing qMethod relies on.
					int[] posV = strIndex.where(new AbstractArrayPredicate() {
						
						@Override
						public boolean calc(int item) {
							return item==trackedStar;
						}
					}).toInt1d().toArray();
					
					for (int i_ : posV) {
						V.append(strXYZ.get(i_),0);
					}
				}
				
				// Solves for the rotation that best maps the catalogue vectors in V onto the
				// measured vectors in Usel.
				Quaternion eigenQuat = qMethod(nStar,Usel,V);
				
				// Adds back the fixed qStr2aca rotation removed before projection.
				eigenQuat = eigenQuat.multiply(qStr2aca);
				
				Quaternion qBaNew = eigenQuat.conjugate().multiply(qBa);
				
				quats.add(qBaNew);
				
				
				// Writes the new quaternion into column 2 as (x, y, z, w), the order in which it
				// was read.
				table.setValueAt(new Double1d(new double[] {eigenQuat.getX(),eigenQuat.getY(),eigenQuat.getZ(),eigenQuat.getW()}), i, 2);				
			
			}
			
			
		}
		
	}

}
