package alvolio.auxprocessors.ahf;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.util.DatasetUtils;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.numeric.Double2d;
import alvolio.ia.numeric.Int1d;
import alvolio.ia.numeric.Long1d;
import alvolio.ia.numeric.Range;
import alvolio.ia.numeric.toolbox.basic.Basic;
import alvolio.ia.numeric.toolbox.basic.GammaP;
import alvolio.ia.numeric.toolbox.basic.Pow;
import alvolio.ia.numeric.toolbox.fit.Fitter;
import alvolio.ia.numeric.toolbox.fit.PolynomialModel;
import alvolio.ia.numeric.toolbox.interp.LinearInterpolator;
import alvolio.ia.numeric.toolbox.matrix.MatrixMultiply;
import alvolio.ia.obs.auxiliary.pointing.CorrectedAttitudeDataset;
import alvolio.ia.obs.auxiliary.pointing.GyroAttitudeDataset;
import alvolio.share.fltdyn.math.Quaternion;

/**
 * The GyroAttitudeCalculator performs the conversion of raw gyro data into an
 * attitude estimate by fitting the gyro angles, within a time window, to the
 * corrected (star tracker) attitude.
 */

public class GyroAttitudeCalculator {
	/** Coversion rate from radians to degrees for converting quaternion unit vector**/
	private static final double RAD_TO_DEG = 57.295779513082320;
	/** Conversion rate from radians to arcseconds */
	private static final double RAD_TO_ASEC = 206264.806247096355767;

	/** Rotation limit for star tracker data in radians*/
	private static final double ROT_LIMIT_RAD = AttitudeReconstructionProperties.getRotLimit()/RAD_TO_DEG;
	/** Half of the fit window length in microseconds**/
	private static final double TIME_LIMIT_OFFSET = 0.5D*AttitudeReconstructionProperties.getWindLen()*1.0E6D;
	/** constant 2 */
	private static final double TWO = 2.0D;
	/** Pow object */
	private static final Pow POW = new Pow(TWO);
	/** constant 0.5 */
	private static final double HALF = 0.5D;
	/** constant 0 */
	private static final double ZERO = 0.0D;
	/** constant 1 */
	private static final double ONE = 1.0D;
	/** Factor for converting gyro angles from raw to SI units***/
	private static final double GYR_ANG_RAW_2SI = 2.42407e-07;
	/** Minimum window length in seconds*/
	private static final double WINDOW_LIMIT_SECS = 2;


	/** Transformation matrix*/
	private final static Double2d ORI_1234 =
		new Double2d(new double[][] {
				{-0.43244178,0.43464357,0.43348376,-0.43309940},
				{-0.43164495,-0.43200700,-0.432916,-0.43461566},
				{0.43353925,0.434291, -0.43198357, -0.43147858}
			});
	/** Corrected attitude on input **/
	private CorrectedAttitudeDataset correctedAttitude;

	/**
	 * Constructor
	 * @param correctedAttitude {@link CorrectedAttitudeDataset} the corrected attitude dataset
	 */
	public GyroAttitudeCalculator(CorrectedAttitudeDataset correctedAttitude) {
		this.correctedAttitude = correctedAttitude;
	}

	/**
	 * Calculate the GyroAttitudeDataset using data wrapper as parameter which
	 * holds the gyro telemetry and the initial attitude.
	 * 
	 * @param wrapper {@link AttitudeDataWrapper}
	 * @return {@link GyroAttitudeDataset}
	 */

	public GyroAttitudeDataset calculate(AttitudeDataWrapper wrapper)
	throws AuxException {
		// The fit window is the gyro time plus or minus half this length. Lengths under 2 s are
		// refused before any data is read.
		if (AttitudeReconstructionProperties.getWindLen() < WINDOW_LIMIT_SECS) {
				throw new AuxException("Ensure window length is greater than 2 sec.");
		}
		//First the star tracker time array is set up
		Long1d strObt = getStrObt();
		//The start and end of the OBS time are given to get the start and end
		//indices for the star tracker data
		Long1d gyrObt = wrapper.getGyrObtForRange();
		// Smallest star index at or after the first gyro time. Together with starEndIdx this keeps
		// the star range inside the gyro span.
		int starStartIdx = getStarStart(strObt, gyrObt);
		int starEndIdx = getStarEnd(strObt, gyrObt);
		// Both ends are inclusive, hence the +1.
		int starNmax = starEndIdx - starStartIdx + 1;
		int nmax = gyrObt.getSize();
		//The calculation of the attitude takes place here
		return calculateGyroAttitude(wrapper, strObt,
				gyrObt, nmax, starStartIdx, starEndIdx, starNmax);
	}

	/**
	 * Create the new Gyro attitude, time tagged with the gyro OBT.
	 * 
	 * @param dataWrapper {@link AttitudeDataWrapper}
	 * @param strObt time array of Star tracker
	 * @param gyrObt time array of Gyro
	 * @param nmax length of gyro time
	 * @param starStartIdx start idx of star tracker
	 * @param starEndIdx end idx of star tracker data
	 * @param starNmax length of star tracker
	 * @return {@link GyroAttitudeDataset}
	 */
	private GyroAttitudeDataset calculateGyroAttitude(AttitudeDataWrapper dataWrapper,
			Long1d strObt, Long1d gyrObt, int nmax, int starStartIdx, int starEndIdx,
			int starNmax) {
		//Slice some arrays to the proper size of the star tracker start and end time
		Long1d strObtRange = strObt.get(new Range(starStartIdx, starEndIdx + 1));
		// Range ends are exclusive, hence starEndIdx + 1. All these slices start at starStartIdx
		// so their indices match strObtRange.
		Double1d sigXRange = getRange(correctedAttitude.getSigmaX(), starStartIdx, starEndIdx + 1);
		Double1d sigYRange = getRange(correctedAttitude.getSigmaY(), starStartIdx, starEndIdx + 1);
		Double1d sigZRange = getRange(correctedAttitude.getSigmaZ(), starStartIdx, starEndIdx + 1);
		Double1d probTaste = getRange(correctedAttitude.getProbTaste(), starStartIdx, starEndIdx + 1);
		//Create the star attitude from the corrected attitude
		Double2d staAttQuat = createStarAttitude(correctedAttitude.getQuat(), starStartIdx,
				starNmax);

		//Calculates the accumulated incremental rotation for the gyro data.
		Double2d Gall = createGall(nmax, dataWrapper);
		//Angles relative to the first gyro sample for each axis
		Double1d dqx = new Double1d(DatasetUtils.sliceDouble2d(Gall, 0).subtract(Gall.get(0, 0)));
		Double1d dqy = new Double1d(DatasetUtils.sliceDouble2d(Gall, 1).subtract(Gall.get(0, 1)));
		Double1d dqz = new Double1d(DatasetUtils.sliceDouble2d(Gall, 2).subtract(Gall.get(0, 2)));
		//All three arrays are linearly interpolated on the time scale of the star tracker data
		Double1d dqxRes = interpolate(strObtRange, gyrObt, dqx);
		Double1d dqyRes = interpolate(strObtRange, gyrObt, dqy);
		Double1d dqzRes = interpolate(strObtRange, gyrObt, dqz);

		//Initializes arrays which will be used to hold information during the pseudo-star tracker calculation
		Double2d quat = DatasetUtils.newDouble2d(nmax, 4);
		Double1d ang = new Double1d(nmax);
		Int1d obsN = new Int1d(nmax);
		Double1d proba = new Double1d(nmax);
		Double1d probb = new Double1d(nmax);
		Double1d probc = new Double1d(nmax);
		Double1d sigA = new Double1d(nmax);
		Double1d sigB = new Double1d(nmax);
		Double1d sigC = new Double1d(nmax);
		//Initialize reference quaternion, which defines the reference system
		Quaternion qRef = new Quaternion();
		// Star times stay in microseconds. They are converted to seconds relative to each gyro
		// time only in newFitter.
		Double1d timex = new Double1d(strObtRange);

		/*
		 * Calculate pseudo-star tracker (gyro) data by taking the quaternion difference
		 * between the corrected star tracker data and the reference attitude quaternion.
		 * Only star tracker data within a time window of +/- TIME_LIMIT_OFFSET around
		 * the gyro time are considered at a time.
		 * 1) Get the proper star tracker indices (startw, endw) of the window
		 */
		for (int i = 0; i < nmax; i++) {
			// Window indices refer to timex. Because every star array here starts at starStartIdx,
			// startw + j addresses the same sample in staAttQuat, probTaste and the sigma ranges.
			int startw = getWindowStart(gyrObt, i, timex);
			int endw = getWindowEnd(gyrObt, i, timex);
			int ndiscard = 0;
			int nobsn = endw - startw + 1;
			//Slices the star tracker arrays with the given range
			Double1d timeRange = getRange(timex, startw, endw+1);
			Double1d dqxRange = getRange(dqxRes, startw, endw+1);
			Double1d dqyRange = getRange(dqyRes, startw, endw+1);
			Double1d dqzRange = getRange(dqzRes, startw, endw+1);

			//2) Define reference quaternion for the different gyro data
			//The reference quaternion is initialized if i = 0, otherwise it is reset
			//to the star attitude when the rotation exceeds the reference threshold
			qRef = getReferenceAttitude(i, timex, gyrObt, staAttQuat, qRef, probTaste, dataWrapper);
			ang.set(i, ZERO);
			//3) Rotate the star tracker attitudes of the window by the reference quaternion
			//and calculate the weights from the star tracker sigmas.
			StarTrackerRotationArrays sta2Arrays =
				populateStarTrackerQuaternionArrays(i, nobsn, startw, staAttQuat, qRef, ang,
						sigXRange, sigYRange, sigZRange, probTaste);
			ndiscard = sta2Arrays.getNumDiscard();
			// Counts only accepted samples, those with nonzero weight. The fit and the
			// probabilities depend on this count.
			obsN.set(i, nobsn - ndiscard);

			/*
			 * 4) For every gyro time, fit the offset between the pseudo-star-tracker
			 * angles and the gyro angles with a polynomial.
			 */
			FittedValues fittedValues =
				getFittedValues(obsN, i, sta2Arrays, timeRange, gyrObt, dqxRange,
						dqyRange, dqzRange);
			//Update sigma array
			addSigmas(sigA, sigB, sigC, i, fittedValues);
			//calculate probability information
			calculateProbabilities(i, obsN, fittedValues.getChisqX(),
					fittedValues.getChisqY(), fittedValues.getChisqZ(), proba, probb, probc);

			/*
			 * The results of the fit give for each gyro data at time (i) a quaternion from
			 * the previously defined reference quaternion.
			 */
			double ax = dqx.get(i) + fittedValues.getCx();
			double ay = dqy.get(i) + fittedValues.getCy();
			double az = dqz.get(i) + fittedValues.getCz();
			// First-order quaternion for the small rotation (ax, ay, az) relative to the
			// reference: half angles as the vector part and 1 as the scalar, then normalized.
			Quaternion attitude = new Quaternion(ax*HALF, ay*HALF, az*HALF, ONE).normalize();
			//The reference attitude is removed in order to get the absolute attitude
			attitude = qRef.conjugate().multiply(attitude);
			quat.set(i, new Double1d(new double[] {
					attitude.getX(),
					attitude.getY(),
					attitude.getZ(),
					attitude.getW()
					}));

		}
		return fillGyroAttitude(nmax, gyrObt, quat, proba, probb, probc, sigA, sigB, sigC);
	}

	/**
	 * Sets the sigmas from the covariance matrices of the fits, if all are available.
	 */
	private void addSigmas(Double1d sigA, Double1d sigB, Double1d sigC, int i,
			FittedValues fittedValues) {
		if ((fittedValues.getErrcovX() != null) && (fittedValues.getErrcovY() != null) && (fittedValues.getErrcovZ() != null)) {
			// Element (0,0) is the variance of the constant term, the fitted offset. Its root is
			// the sigma in radians, converted to arcsec when the dataset is filled.
			sigA.set(i, Basic.SQRT.calc(fittedValues.getErrcovX().get(0, 0)));
			sigB.set(i, Basic.SQRT.calc(fittedValues.getErrcovY().get(0, 0)));
			sigC.set(i, Basic.SQRT.calc(fittedValues.getErrcovZ().get(0, 0)));
		}
	}

	/**
	 * The polynomial fit to angle of each pseudo-star-tracker (gyro) is calculated
	 * @param obsN  {@link Int1d} array containing the number of used observations
	 * @param i
	 * @param sta2Arrays {@link StarTrackerRotationArrays} object containing the rotated star tracker windows sxWindow, syWindow and
	 *  szWindow and the weights weightsX, weightsY, weightsZ
	 * @param timef {@link Double1d} time window for fit
	 * @param obnt {@link Long1d} array containing the gyro Observation Time information
	 * @param dqxf
	 * @param dqyf
	 * @param dqzf
	 * @return {@link FittedValues} object containing cx, cy, cz chisq x,y,z and errorcov x,y,z parameters
	 */
	private FittedValues getFittedValues(Int1d obsN, int i, StarTrackerRotationArrays sta2Arrays,
			Double1d timef, Long1d obnt, Double1d dqxf, Double1d dqyf, Double1d dqzf) {
		FittedValues fittedValues = new FittedValues();
		// A first-degree polynomial has two parameters, so at least two accepted samples are
		// needed. Otherwise the offsets stay 0 and the covariances null. The attitude then rests
		// on the gyro angles alone, and addSigmas leaves the sigmas at 0.
		if ((obsN.get(i)) >= TWO) {
			//Creates the fitter object with a polynomial model
			Fitter fitter = newFitter(i, timef, obnt);
			//Fits Cx
			Double1d cx = fitter.fit(sta2Arrays.getSxWindow().subtract(dqxf), sta2Arrays.getWeightsX());
			// The fit time axis is relative to gyro time i, so the constant term is the fitted
			// offset at that gyro time itself. The slope is not used.
			fittedValues.setCx(cx.get(0));
			// Chi squared and covariance are read right after each fit, before the same fitter is
			// used for the next axis.
			fittedValues.setChisqX(fitter.getChiSquared());
			fittedValues.setErrcovX(fitter.getCovarianceMatrix());
			//Fits Cy
			Double1d cy = fitter.fit(sta2Arrays.getSyWindow().subtract(dqyf), sta2Arrays.getWeightsY());
			fittedValues.setCy(cy.get(0));
			fittedValues.setChisqY(fitter.getChiSquared());
			fittedValues.setErrcovY(fitter.getCovarianceMatrix());
			//Fits Cz
			Double1d cz = fitter.fit(sta2Arrays.getSzWindow().subtract(dqzf), sta2Arrays.getWeightsZ());
			fittedValues.setCz(cz.get(0));
			fittedValues.setChisqZ(fitter.getChiSquared());
			fittedValues.setErrcovZ(fitter.getCovarianceMatrix());
		}
		return fittedValues;
	}

	/**
	 * Creates a fitter on the window times in seconds relative to the current gyro time
	 * @param i
	 * @param timef
	 * @param obnt
	 * @return the fitter
	 */
	private Fitter newFitter(int i, Double1d timef, Long1d obnt) {
		PolynomialModel model = new PolynomialModel(1);
		// The copy keeps timef unchanged while subtract and multiply work on it. Times become
		// seconds relative to gyro time i: a star sample 250000 us after it becomes 0.25 s.
		return new Fitter(timef.copy().subtract(obnt.get(i)).multiply(1.0E-6D), model);
	}

	/**
	 * Construct the gyro attitude dataset.
	 * 
	 * @param nmax length of gyro data
	 * @param gyrObt gyro OBT
	 * @param quat gyro attitude quaternions
	 * @param proba prob
	 * @param probb
	 * @param probc
	 * @param sigA
	 * @param sigB
	 * @param sigC
	 * @return the resultant {@link GyroAttitudeDataset}
	 */
	private GyroAttitudeDataset fillGyroAttitude(int nmax, Long1d gyrObt, Double2d quat,
			Double1d proba, Double1d probb, Double1d probc, Double1d sigA, Double1d sigB,
			Double1d sigC) {

		//The attitude quaternion, sigma and proba is set here. The quaternion is left
		//at its default if proba is not above the quality threshold
		GyroAttitudeDataset gyroAtt = new GyroAttitudeDataset(nmax, gyrObt);
		for (int i = 0; i < nmax; i++) {
			Quaternion qrot = new Quaternion();
			// The comparison is strict. A sample at or below the threshold, including one without
			// a fit, keeps the default-constructed quaternion, but its probabilities and sigmas
			// are still written.
			if (proba.get(i) > AttitudeReconstructionProperties.getQualityThreshold()) {
				qrot = new Quaternion(quat.get(i, 0), quat.get(i, 1), quat.get(i, 2),
						quat.get(i, 3));
			}
			gyroAtt.setGyroAttitude(i, qrot);
			gyroAtt.setProbX(i, proba.get(i));
			gyroAtt.setProbY(i, probb.get(i));
			gyroAtt.setProbZ(i, probc.get(i));
			// Sigmas are stored in arcsec. A sample without a fit keeps 0.
			gyroAtt.setSigmaX(i, sigA.get(i)*RAD_TO_ASEC);
			gyroAtt.setSigmaY(i, sigB.get(i)*RAD_TO_ASEC);
			gyroAtt.setSigmaZ(i, sigC.get(i)*RAD_TO_ASEC);
		}
		return gyroAtt;
	}

	/**
	 * Quality information (proba, probb, probc) of the fit for x, y and z is calculated here.
	 * <p>
	 * Using the chi squared for each fit axis, the function getProbability
	 * returns the probability for that axis.
	 * 
	 * With exactly 2 samples the results are set to 1, with fewer samples to 0.
	 * 
	 * @param i
	 * @param obsN
	 * @param chisqX
	 * @param chisqY
	 * @param chisqZ
	 * @param proba
	 * @param probb
	 * @param probc
	 */
	private void calculateProbabilities(int i, Int1d obsN, double chisqX, double chisqY,
			double chisqZ, Double1d proba, Double1d probb, Double1d probc) {
		// default: not enough samples
		proba.set(i, ZERO);
		probb.set(i, ZERO);
		probc.set(i, ZERO);
		int num = obsN.get(i);
		// With exactly two samples the degrees of freedom are zero and GammaP has no valid order,
		// so that case gets probability 1. With fewer than two no fit was made, and the value
		// stays 0.
		if (num > TWO) {
			proba.set(i, getProbability(num, chisqX));
			probb.set(i, getProbability(num, chisqY));
			probc.set(i, getProbability(num, chisqZ));
		//handle two samples as special case
		} else if (num == TWO) {
			proba.set(i, ONE);
			probb.set(i, ONE);
			probc.set(i, ONE);
		}
	}

	private double getProbability(int obsn, double chisq) {
			// Chi-square survival probability with obsn - 2 degrees of freedom, since the linear
			// fit has two parameters. For obsn = 4 and chisq = 2, GammaP(1) at 1 is 1 - e^-1, so
			// the result is e^-1, about 0.37.
			return ONE - new GammaP(HALF * (obsn - TWO)).calc(HALF * chisq);
	}


	/**
	 * Calculate the rotation between reference and star quaternion for the window.
	 * 
	 * @param i  index in gyro array
	 * @param nobsn length of window
	 * @param startw start index into star tracker data
	 * @param staAttQuat star attitude quaternions
	 * @param qRef reference quaternion
	 * @param obsang maximum accepted rotation per gyro index, updated at index i
	 * @param sigX sigma of Star tracker X data
	 * @param sigY sigma of Star tracker Y data
	 * @param sigZ sigma of Star tracker Z data
	 * @param probTaste probability of the corrected attitude
	 * @return {@link StarTrackerRotationArrays} with the window angles, weights and number of discarded samples
	 */
	private StarTrackerRotationArrays populateStarTrackerQuaternionArrays(
			int i, int nobsn, int startw, Double2d staAttQuat, Quaternion qRef, Double1d obsang,
			Double1d sigX, Double1d sigY, Double1d sigZ, Double1d probTaste) {
		Double1d sxWindow = new Double1d(nobsn);
		Double1d syWindow = new Double1d(nobsn);
		Double1d szWindow = new Double1d(nobsn);
		Double1d weightX = new Double1d(nobsn);
		Double1d weightY = new Double1d(nobsn);
		Double1d weightZ = new Double1d(nobsn);
		Double1d obang = new Double1d(nobsn);
		int ndiscard = 0;
		for (int j = 0; j < nobsn; j++) {
			// qRef holds the conjugate of the reference attitude, so this product is the rotation
			// from the reference to the star attitude at sample startw + j.
			Quaternion qMul = qRef.multiply(createQuaternion(startw + j, staAttQuat)).normalize();
			// Multiplying by w/|w| flips q to -q when w is negative. Both describe the same
			// rotation, so this keeps the scalar part positive and the sign of each angle
			// consistent. For small rotations the angle about an axis is about twice the vector
			// part: x = 0.0005 gives sxw = 0.001 rad.
			double sxw = 2.0 * (qMul.getX()) * (qMul.getW())/(Math.abs(qMul.getW()));
			double syw = 2.0 * (qMul.getY()) * (qMul.getW())/(Math.abs(qMul.getW()));
			double szw = 2.0 * (qMul.getZ()) * (qMul.getW())/(Math.abs(qMul.getW()));
			sxWindow.set(j, sxw);
			syWindow.set(j, syw);
			szWindow.set(j, szw);
			//Rotation angle in radians
			double sq = Basic.SQRT.calc((POW.calc(qMul.getX())) + (POW.calc(qMul.getY())) + (POW.calc(qMul.getZ())))*TWO;
			obang.set(j, sq);
			//Only use star tracker data with sufficient probability and a rotation
			//below the rotation limit
			if ((probTaste.get(startw + j) > AttitudeReconstructionProperties.getProbThresh())
					&& (obang.get(j) < ROT_LIMIT_RAD)) {
				// Sigmas are in arcsec. They are converted to radians and squared, and the weight
				// is the inverse variance. A 2 arcsec sigma gives about 9.70e-6 rad, a variance of
				// about 9.40e-11 and a weight of about 1.06e10.
				double x_err = POW.calc(sigX.get(startw + j) / RAD_TO_ASEC);
				double y_err = POW.calc(sigY.get(startw + j) / RAD_TO_ASEC);
				double z_err = POW.calc(sigZ.get(startw + j) / RAD_TO_ASEC);
				weightX.set(j, 1.0D / x_err);
				weightY.set(j, 1.0D / y_err);
				weightZ.set(j, 1.0D / z_err);
				// obsang(i) ends up as the largest rotation among accepted samples of the window.
				// It is reset to zero for each i before this call.
				if (obang.get(j) > obsang.get(i)) {
					obsang.set(i, obang.get(j));
				}
			} else {
				// Rejected samples keep their slot with zero weight, so the window arrays stay
				// aligned with the time and gyro slices of the same window.
				weightX.set(j, 0.0D);
				weightY.set(j, 0.0D);
				weightZ.set(j, 0.0D);
				ndiscard++;
			}
		}
		StarTrackerRotationArrays sta2Arrays = new StarTrackerRotationArrays();
		sta2Arrays.setSxWindow(sxWindow);
		sta2Arrays.setSyWindow(syWindow);
		sta2Arrays.setSzWindow(szWindow);
		sta2Arrays.setWeightsX(weightX);
		sta2Arrays.setWeightsY(weightY);
		sta2Arrays.setWeightsZ(weightZ);
		sta2Arrays.setNumDiscard(ndiscard);
		return sta2Arrays;
	}

	private static class StarTrackerRotationArrays {
		/** array of x-axis quaternion window **/
		private Double1d sxWindow;
		/** array of y-axis quaternion window **/
		private Double1d syWindow;
		/** array of z-axis quaternion window **/
		private Double1d szWindow;
		/** array of weights x**/
		private Double1d weightsX;
		/** array of weights y**/
		private Double1d weightsY;
		/** array of weights z**/
		private Double1d weightsZ;
		/** number of discarded star tracker samples**/
		private int numDiscard;

		/**
		 * 
		 * @return the sxWindow
		 */
		private Double1d getSxWindow() {
			return sxWindow;
		}
		/**
		 * 
		 * @param sxWindow the sxWindow to set
		 */
		private void setSxWindow(Double1d sxWindow) {
			this.sxWindow = sxWindow;
		}
		/**
		 * @return the syWindow
		 */
		private Double1d getSyWindow() {
			return syWindow;
		}
		/**
		 * @param syWindow the syWindow to set
		 */
		private void setSyWindow(Double1d syWindow) {
			this.syWindow = syWindow;
		}
		/**
		 * @return the szWindow
		 */
		private Double1d getSzWindow() {
			return szWindow;
		}
		/**
		 * @param szWindow the szWindow to set
		 */
		private void setSzWindow(Double1d szWindow) {
			this.szWindow = szWindow;
		}
		/**
		 * @return the weightsX
		 */
		private Double1d getWeightsX() {
			return weightsX;
		}
		/**
		 * @param weightsX the weightsX to set
		 */
		private void setWeightsX(Double1d weightsX) {
			this.weightsX = weightsX;
		}
		/**
		 * @return the weightsY
		 */
		private Double1d getWeightsY() {
			return weightsY;
		}
		/**
		 * @param weightsY the weightsY to set
		 */
		private void setWeightsY(Double1d weightsY) {
			this.weightsY = weightsY;
		}
		/**
		 * @return the weightsZ
		 */
		private Double1d getWeightsZ() {
			return weightsZ;
		}
		/**
		 * @param weightsZ the weightsZ to set
		 */
		private void setWeightsZ(Double1d weightsZ) {
			this.weightsZ = weightsZ;
		}
		/**
		 * @return the ndiscard
		 */
		private int getNumDiscard() {
			return numDiscard;
		}
		/**
		 * @param ndiscard the ndiscard to set
		 */
		private void setNumDiscard(int ndiscard) {
			this.numDiscard = ndiscard;
		}
	}

	/**
	 * Store the fit results of the corrected gyro attitude
	 *
	 */
	private static class FittedValues {
		/** x-axis fit offset**/
		private double cx = ZERO;
		/** y-axis fit offset**/
		private double cy = ZERO;
		/** z-axis fit offset**/
		private double cz = ZERO;
		/** chisq from x-axis fit**/
		private double chisqX = ZERO;
		/** chisq from y-axis fit**/
		private double chisqY = ZERO;
		/** chisq from z-axis fit**/
		private double chisqZ = ZERO;
		/** cov. error in x-axis**/
		private Double2d errcovX;
		/** cov. error in y-axis**/
		private Double2d errcovY;
		/** cov. error in z-axis**/
		private Double2d errcovZ;
		/**
		 * @return the chisqX
		 */
		private double getChisqX() {
			return chisqX;
		}
		/**
		 * @return the chisqY
		 */
		private double getChisqY() {
			return chisqY;
		}
		/**
		 * @return the chisqZ
		 */
		private double getChisqZ() {
			return chisqZ;
		}
		/**
		 * @return the errcovX
		 */
		private Double2d getErrcovX() {
			return errcovX;
		}
		/**
		 * @param errcovX the errcovX to set
		 */
		private void setErrcovX(Double2d errcovX) {
			this.errcovX = errcovX;
		}
		/**
		 * @return the errcovY
		 */
		private Double2d getErrcovY() {
			return errcovY;
		}
		/**
		 * @param errcovY the errcovY to set
		 */
		private void setErrcovY(Double2d errcovY) {
			this.errcovY = errcovY;
		}
		/**
		 * @return the errcovZ
		 */
		private Double2d getErrcovZ() {
			return errcovZ;
		}
		/**
		 * @param errcovZ the errcovZ to set
		 */
		private void setErrcovZ(Double2d errcovZ) {
			this.errcovZ = errcovZ;
		}
		/**
		 * @param chisqX the chisqX to set
		 */
		private void setChisqX(double chisqX) {
			this.chisqX = chisqX;
		}
		/**
		 * @param chisqY the chisqY to set
		 */
		private void setChisqY(double chisqY) {
			this.chisqY = chisqY;
		}
		/**
		 * @param chisqZ the chisqZ to set
		 */
		private void setChisqZ(double chisqZ) {
			this.chisqZ = chisqZ;
		}
		/**
		 * @return the cx
		 */
		private double getCx() {
			return cx;
		}
		/**
		 * @param cx the cx to set
		 */
		private void setCx(double cx) {
			this.cx = cx;
		}
		/**
		 * @return the cy
		 */
		private double getCy() {
			return cy;
		}
		/**
		 * @param cy the cy to set
		 */
		private void setCy(double cy) {
			this.cy = cy;
		}
		/**
		 * @return the cz
		 */
		private double getCz() {
			return cz;
		}
		/**
		 * @param cz the cz to set
		 */
		private void setCz(double cz) {
			this.cz = cz;
		}
	}

	/**
	 * Creates the quaternion of the star tracker
	 * attitude at given index.
	 * 
	 * @param idx
	 * @param staAttQuat {@link Double2d} matrix w/ star tracker attitude quaternions
	 * @return the {@link Quaternion} 
	 */
	private Quaternion createQuaternion(int idx, Double2d staAttQuat) {
		return new Quaternion(
				staAttQuat.get(idx, 0), staAttQuat.get(idx, 1),
				staAttQuat.get(idx, 2), staAttQuat.get(idx, 3));
	}

	/**
	 * Apply the gyro boxes transformation matrix to the gyro measurements.
	 *  
	 * @param nmax length of gyro data
	 * @param dataWrapper
	 * @return rotation in units of radians (x, y and z axes)
	 */
	private Double2d createGall(int nmax, AttitudeDataWrapper dataWrapper) {
		//Wraps the overflows of the raw values
		Double1d gyrAIntAngle = wrapOverflow(dataWrapper, "gyrAIntAngle",
				dataWrapper.getGyr1RateScale());
		Double1d gyrBIntAngle = wrapOverflow(dataWrapper, "gyrBIntAngle",
				dataWrapper.getGyr2RateScale());
		Double1d gyrCIntAngle = wrapOverflow(dataWrapper, "gyrCIntAngle",
				dataWrapper.getGyr3RateScale());
		Double1d gyrDIntAngle = wrapOverflow(dataWrapper, "gyrDIntAngle",
				dataWrapper.getGyr4RateScale());
		//Initialize Gall matrix
		Double2d Gall = DatasetUtils.newDouble2d(nmax, 3);
		for (int i = 0; i < nmax; i++) {
			Double1d delXyzN = new Double1d(new double[] {gyrAIntAngle.get(i), gyrBIntAngle.get(i),
					gyrCIntAngle.get(i), gyrDIntAngle.get(i)});
			//apply the transform matrix to obtain three angles for the three axes
			Double1d rotAngXYZ = (Double1d) new MatrixMultiply(delXyzN).of(ORI_1234);
			Gall.set(i, rotAngXYZ);
		}
		return Gall;
	}

	/**
	 * Create a star tracker quaternion matrix which
	 * holds the quaternion data for the given index range
	 * @param staAttCorr the corrected attitude quaternions
	 * @param startw start index of the the star tracker data
	 * @param nbobs number of star tracker data
	 * @return star attitude quaternion
	 */
	private Double2d createStarAttitude(Double2d staAttCorr, int startw, int nbobs) {
		// Row 0 holds the quaternion of star index startw, aligned with strObtRange and timex.
		Double2d staAttQuat = DatasetUtils.newDouble2d(nbobs, 4);
		for (int i = 0; i < nbobs; i++) {
			staAttQuat.set(i, staAttCorr.get(startw + i));
		}
		return staAttQuat;
	}

	/**
	 * Return a range of the input array.
	 * 
	 * @param input
	 * @param starFirst first index in given range
	 * @param starLast end index (exclusive) of range
	 * @return the result
	 */
	private Double1d getRange(Double1d input, int starFirst, int starLast) {
		return input.get(new Range(starFirst, starLast));
	}

	/**
	 * Reads the raw gyro angle of the gyro data range, corrects its overflow wraps
	 * and converts it to radians.
	 * 
	 * @param dataWrapper {@link AttitudeDataWrapper}
	 * @param intAngle name of the gyro angle parameter
	 * @param scaleFactor the scale of data
	 * @return {@link Double1d} corrected gyro angle
	 */
	private Double1d wrapOverflow(AttitudeDataWrapper dataWrapper, String intAngle, double scaleFactor) {
		// Raw angles are taken for the gyro sample range. The last point is included, hence the +1
		// on the exclusive end.
		Long1d intAngAxisRest = ((Long1d) DatasetUtils.getData(dataWrapper.getAcmsScmTM(), intAngle))
				.get(new Range(dataWrapper.getFirstGyroDataPoint(), dataWrapper.getLastGyroDataPoint() + 1));
		// Overflow wraps of the raw counter are undone before scaling, so the angle stays
		// continuous across a wrap.
		return AttitudeNumUtils.wrapOverflow(new Long1d(intAngAxisRest)).multiply(scaleFactor).multiply(GYR_ANG_RAW_2SI);
	}

	/**
	 * Returns the index of the first star tracker sample
	 * at or after the first gyro time.
	 * 
	 * @param strObt the star tracker Observation Time
	 * @param gyrObt the gyro data array in Observation Time
	 * @return the start star track index
	 */
	private int getStarStart(Long1d strObt, Long1d gyrObt) {
		return (Integer) strObt.where(strObt.ge(gyrObt.get(0))).toInt1d().apply(Basic.MIN);
	}

	/**
	 * Returns the index of the last star tracker sample
	 * at or before the last gyro time.
	 * 
	 * @param strObt the star tracker Observation Time
	 * @param gyrObt the gyro data array in Observation Time
	 * @return the star tracker end index
	 */
	private int getStarEnd(Long1d strObt, Long1d gyrObt) {
		return (Integer) strObt.where(strObt.le(gyrObt.get(gyrObt.getSize()-1))).toInt1d().apply(Basic.MAX);
	}

	/**
	 * Returns the threshold for resetting the reference attitude
	 * 
	 * @return the threshold in arcsec
	 */
	private double getRefThresh() {
		return AttitudeReconstructionProperties.getRefThresh();
	}

	/**
	 * Get the star tracker time, the OBT of the corrected attitude
	 * shifted by the star tracker time offset.
	 *
	 */
	private Long1d getStrObt() {
		Long1d correctedAttTime = correctedAttitude.getObt();
		// The offset is given in seconds and added in microseconds, truncated toward zero by
		// longValue: 0.0625 s becomes 62500.
		correctedAttTime.add(Double.valueOf(AttitudeReconstructionProperties.getToffStar()*1.0E6D).longValue());
		return correctedAttTime;
	}

	/**
	 * Returns the reference attitude for gyro index i. It is initialized at i = 0
	 * and reset to the star attitude when the rotation to it exceeds the threshold.
	 * 
	 * @return {@link Quaternion} of the reference attitude
	 */
	private Quaternion getReferenceAttitude(final int i, Double1d timex,
			Long1d gyrObt, Double2d staAttQuat, Quaternion qRef, Double1d probTaste,
			AttitudeDataWrapper dataWrapper) {

		// idx is the last star sample at or before gyro time i, or 0 if there is none.
		int idx = getIndex(timex, gyrObt.get(i));
		Quaternion qStar = getStarQuaternion(i, timex, gyrObt, staAttQuat, idx);
		Quaternion qRefn = qRef;
		// At the first gyro sample the reference comes from the star tracker if its probability is
		// high enough, else from the initial attitude. It is stored conjugated, like every later
		// reference.
		if	(i == 0) {
			//Initialize the Quaternion from either star tracker or the
			//initial attitude
			Quaternion refAtt = new Quaternion();
			if (probTaste.get(idx) > AttitudeReconstructionProperties.getProbThresh()) {
				refAtt = qStar;
			} else {
				refAtt = dataWrapper.getAttObInit();
			}
			qRefn = refAtt.conjugate();
		} else if (probTaste.get(idx) > AttitudeReconstructionProperties.getProbThresh()) {
			//Only star tracker data with sufficient probability are considered
			Quaternion qmul = qRef.multiply(qStar).normalize();
			double obsang = Basic.SQRT.calc((POW.calc(qmul.getX())) + (POW.calc(qmul.getY())) + (POW.calc(qmul.getZ())))*TWO;
			//The angle is transformed from radians into arcsec
			obsang = obsang * RAD_TO_ASEC;
			//Check whether the angle is greater then the threshold
			if (obsang > getRefThresh()) {
				qRefn = qStar.conjugate();
			}
		}
		return qRefn;
	}

	private Quaternion getStarQuaternion(int i, Double1d timex,
			Long1d gyrObt, Double2d staAttQuat, int idx) {
		return createQuaternion(idx, staAttQuat);
	}

	/**
	 * Get start index of the window, the first star tracker time at or after
	 * the current gyro time minus the offset. Returns the array length if there is none.
	 * 
	 * @param gyrObt the gyro OBT
	 * @param i the current gyro index
	 * @param x star tracker times
	 * @return the resultant index
	 */
	private int getWindowStart(Long1d gyrObt, int i, Double1d x) {
		double tlft = gyrObt.get(i) - TIME_LIMIT_OFFSET;
		int idx = 0;
		// A window that begins before the first star time starts at index 0.
		if (tlft < x.get(0)) {
			idx = 0;
		} else {
			double[] xarr = x.getArray();
			idx = xarr.length;
			for (int j = 0; j < xarr.length; j++) {
				if (xarr[j] >= tlft) {
					idx = j;
					break;
				}
			}
		}
		return idx;
	}

	/**
	 * Returns end index of the window, using the current
	 * gyro time plus the offset.
	 * 
	 * @param gyrObt the gyro OBT
	 * @param i the current gyro index
	 * @param x star tracker times
	 * @return the resulting index
	 */
	private int getWindowEnd(Long1d gyrObt, int i, Double1d x) {
		double trgt = gyrObt.get(i) + TIME_LIMIT_OFFSET;
		// Last star index at or before the gyro time plus the offset.
		return getIndex(x, trgt);
	}

	/**
	 * Returns the last index whose value is not greater than v, or 0 if there is none.
	 * 
	 * @param x the {@link Double1d} array
	 * @param v the value
	 * @return resulting index
	 */
	private int getIndex(Double1d x, double v) {
		double xarr[] = x.getArray();
		int idx = 0;
		for (int i = xarr.length - 1; i >=	0; i--) {
			if (xarr[i] <= v) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	/**
	 * Interpolate gyro angles on new times
	 * 
	 * @param xnew target times
	 * @param xref original gyro times
	 * @param yref original gyro differenced angle
	 * @return interpolated ynew
	 */
	private Double1d interpolate(Long1d xnew, Long1d xref, Double1d yref) {
		Double1d xref1d = new Double1d(xref);
		return (Double1d) xnew.apply(newLinearInterpolator(xref1d, yref));
	}

	/**
	 * Create a new linear interpolator instance
	 * 
	 * @param x new input array (OBT)
	 * @param y new input array (difference gyro attitude angle from OBT zero)
	 * @return {@link LinearInterpolator}
	 */
	private LinearInterpolator newLinearInterpolator(Double1d x, Double1d y) {
		return new LinearInterpolator(x, y);
	}

}
