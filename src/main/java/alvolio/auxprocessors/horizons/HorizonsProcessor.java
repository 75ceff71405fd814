package alvolio.auxprocessors.horizons;

import alvolio.auxprocessors.AuxException;
import alvolio.auxprocessors.util.ProductUtils;
import alvolio.ia.numeric.Double1d;
import alvolio.ia.obs.auxiliary.horizons.HorizonsDataset;
import alvolio.ia.obs.auxiliary.horizons.HorizonsDatasetParameter;
import alvolio.ia.obs.auxiliary.horizons.HorizonsProduct;
import alvolio.share.fltdyn.time.DateConverter;
import alvolio.share.fltdyn.time.FineTime;
import alvolio.share.fltdyn.time.Mjd2000TimeFormat;
import alvolio.share.fltdyn.time.SimpleTimeFormat;
import alvolio.share.fltdyn.time.TimeScale;
import alvolio.share.util.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An <code>HorizonsProcessor</code> will create a new 
 * <code>HorizonsProduct</code> object from a set of Horizons files.
 */

public class HorizonsProcessor{
	
	private static final Logger _LOGGER = Logger.getLogger(HorizonsProcessor.class.getName());
	
	private static final String LS = System.getProperty("line.separator", "\n");
	
	/** Time format used to convert the Julian dates read from the Horizons files */
	final private static Mjd2000TimeFormat fmt = new Mjd2000TimeFormat(TimeScale.TDB);
	
	/** The PREFIX_OF_TAG is added in front of each TAG, followed by "_" and the observation id. */
	final public static String PREFIX_OF_TAG= Configuration.getProperty("hcss.auxprocessors.horizons.tag") ;  

	/**
	 * Static state shared by all instances. errorLog and warningLog are never cleared, so they
	 * accumulate over every call to getProduct in the same JVM.
	 */
	private static  int currentLine; //keep track of the current line processed to print it out on the logs in case of exception
	private static HashMap<String, ArrayList<String>> errorLog = new HashMap<String, ArrayList<String>>(); 
	private static HashMap<String, ArrayList<String>> warningLog = new HashMap<String, ArrayList<String>>(); 
	private static int firstRecordLine; //used to print correct warning message when the start of the product does not match the one of the first record
	private static int lastRecordLine; //used to print correct warning message when the end of the product does not match the one of the last record
	
	/**
	 * Constructor
	 */
	HorizonsProcessor(){	
	}
	
	/**
	 * Generates a Horizons product from some Horizons files.
	 * 
	 * @param auxDir directory which contains the Horizons files
	 * @return a HorizonsProduct
	 * @throws AuxException - if a generic error occurs (file not found, parsing error etc.)
	 */	
	public HorizonsProduct getProduct(File auxDir) throws AuxException {
		
		try{
			boolean errorParsingAtLeastOneFile=false;
			
			//List all the files contained in the directory to be monitored
			File[] pFiles = auxDir.listFiles(new NoDirectoriesFileFilter());
			
			// An empty directory is not an error. Null is returned with only a warning, and
			// nothing is added to the error log.
			if(pFiles.length ==0){
				_LOGGER.warning("There are no files in the directory '"+ auxDir +"' to be processed");
				return null;
			}
			
			//Create a standard HorizonsProduct
			HorizonsProduct product = createInitialProduct();
			
			FineTime prodStart = null;
			FineTime prodEnd = null;
			
			//For each Horizons file, 
			for(File aux: pFiles){
				
				// Only names made entirely of digits are parsed. Other files are skipped with a
				// warning and do not fail the run.
				if(checkHorizonsFilenameValidity(aux.getName())){
				
					// currentLine is shared static state, so it is reset for each file to keep
					// reported line numbers relative to that file.
					currentLine = 0;
					try(BufferedReader br = new BufferedReader(new FileReader(aux))){
						
						HorizonsDataset dataset = initHorizonsDataset(aux.getName());
	
						//**skip the header (up to the "Ephemeris / " line)
						readHeader(br);
						
						//** Datasets metadata
						readTargetBodyName(br, dataset);
						
						//** skip line 
						skipLines(br, 1);
						
						//** skip 4 lines
						skipLines(br, 4);
						
						//** read BodyCenterPosition metadata
						readBodyCenterPosition(br, dataset);
						
						//** read perturbers + ReferenceSystem 
						readPerturbers(br, dataset, aux.getName().length() > 3);
						
						//**skip line
						skipLines(br, 1);
						
						// Names longer than three digits carry osculating elements and physical
						// attributes. Among those, names starting with "1" are read as comets and
						// all others as asteroids. The same length test is passed to
						// readPerturbers.
						if(aux.getName().length() > 3){
							//Horizons dataset contains comets or asteroids
							
							//** read HeliocentricOsculatingElements
							readHeliocentricOsculatingElements(br, dataset);
							
							//** read comet physical attributes
							if(aux.getName().startsWith("1")){
								readCometPhysicalAttr(br, dataset);
							}
							else{
								//** Asteroid_Physical attributes
								readAsteroidPhysicalAttr(br, dataset);
							}
							
							//skip 1 line
							skipLines(br, 1);
						}
						
						//skip 4 lines
						skipLines(br, 4);
						
	
						//** Read record samples
						ArrayList<Record> records = readRecords(br);
	
		
						//Products start time and end time are imposed by the first and last line of the first Horizons dataset read
	
						//set the Product and the nominal Horizons dataset starts with the product start time imposed by the first Horizons file processed
						if(prodStart == null){
							// An empty record list, with "$$SOE" followed directly by "$$EOE",
							// throws here and is logged as a failure of this file.
							product.setStartDate(records.get(0).recTime);
							prodStart = records.get(0).recTime;
								
						}
						else if(!records.get(0).recTime.equals(prodStart)){
							//the exception is caught below, so the remaining files are still parsed
							currentLine = firstRecordLine;
							throw new AuxException("Error parsing file: '"+aux.getAbsolutePath()+"'. The records start time does not coincide with the product start time");
						}
	
						//make the Product end with the end time of the first Horizons dataset processed
						if(prodEnd == null){
							product.setEndDate(records.get(records.size()-1).recTime);
							prodEnd = records.get(records.size()-1).recTime;
								
						}
						else if(!records.get(records.size()-1).recTime.equals(prodEnd)){
							//the exception is caught below, so the remaining files are still parsed
							currentLine = lastRecordLine;
							throw new AuxException("Error parsing file: '"+aux.getAbsolutePath()+"'. The records end time does not coincide with the product end time");
						}
							
						//add each record to the dataset
						for(Record record: records){
							// One row per record, in file order: time in microseconds since 1958,
							// then the position and velocity arrays.
							dataset.addRow(new Object[] {
										record.recTime.microsecondsSince1958(),
										new Double1d(record.pos),
										new Double1d(record.vel) });
						}
	
						//add dataset to product, mapping the filename to dataset
						product.getSets().put(aux.getName(),
								dataset);
					}catch(Throwable t) {
						errorParsingAtLeastOneFile=true;
						fillErrorLogWithStackTrace(aux, t, currentLine);						
					}
				} else {
					_LOGGER.warning("File: "+aux.getAbsolutePath()+" was skipped: invalid filename");
				}
			}
			
			// A single bad file withholds the whole product; there is no partial result.
			if(errorParsingAtLeastOneFile){
				return null;
			} else {
				return product;
			}
		}
		catch(Throwable t){
			// A directory that cannot be listed yields a null array, and the resulting exception
			// ends up here wrapped in an AuxException.
			throw new AuxException(t);
		}
	}
	
	
	/** Adds to the error log the current error and the full stack trace
	 * 
	 * @param auxFile the current file that throw an exception
	 * @param t the caught exception
	 * @param currentRow the row of the ASCII file being processed
	 */
	private static void fillErrorLogWithStackTrace(File auxFile, Throwable t, int currentRow){
		
		// currentRow is the last line counted when the failure happened, or the line set just
		// before the time checks.
		addLog(auxFile.getName(),"Error parsing file: '"+auxFile.getAbsolutePath()+"' in line "+ currentRow, errorLog);
		addLog(auxFile.getName(),"The error is a: '"+t.getClass().getName()+": "+t.getMessage()+"'", errorLog);
		for(StackTraceElement x : t.getStackTrace()){
			addLog(auxFile.getName(),"\tat " + x.toString(), errorLog); 
		}
		
		// Walks the whole cause chain, so each nested cause, with its own stack trace, follows the
		// top-level exception in the log.
		Throwable lastCause = t;
		while(lastCause.getCause()!=null){
			lastCause = lastCause.getCause();
			addLog(auxFile.getName(),"which was caused by a: '"+lastCause.getClass().getName()+": "+lastCause.getMessage()+"'", errorLog);
			for(StackTraceElement x : lastCause.getStackTrace()){
				addLog(auxFile.getName(),"\tat " + x.toString(), errorLog); 
			}
		}
		
	}

	
	/** This method checks that the Horizons filename is made of digits only
	 * @param filename the Horizons filename to be checked
	 * @return TRUE if the filename has been recognized as a valid one
	 */
	private boolean checkHorizonsFilenameValidity(String filename){
	
		String regEx = "[0-9]*";
		
		Pattern pat = Pattern.compile(regEx);
		Matcher mat = pat.matcher(filename);
		
		return mat.matches();
		
	}
	
	/**
	 * Given Horizons product start date and end date, returns the list of tags to be associated with the HorizonsProduct. The Horizons Tag is formed as: PREFIX_OF_TAG_observId, where observId
	 * is the first 4 digits of the name of the corresponding PSF file.<br>
	 * A PSF file produces a tag only if its start and stop times are within the start and end time of the HorizonsProduct.
	 * 
	 * @param prodStart the HorizonsProduct start time
	 * @param prodEnd the HorizonsProduct end time
	 * @param psfdir the directory of the PSF files
	 * @return an ArrayList of unique tags (no duplicates)
	 * @throws AuxException
	 */
	private static ArrayList<String> getProductTags(FineTime prodStart, FineTime prodEnd, File psfdir) throws AuxException{
		
		ArrayList<String> tagList = new ArrayList<String>();
		
		//List all the files contained in the directory to be monitored
		File[] pFiles = psfdir.listFiles(new NoDirectoriesFileFilter());
		
		if(pFiles.length ==0){
			_LOGGER.warning("There are no files in the directory '"+ psfdir +"' to be processed");
			// Returning null makes saveHorizonsProduct treat an empty PSF directory the same as
			// finding no matching tags.
			return null;
		}
		
		//Each Unique Observid-> the latest OD file (greatest OD number)
		TreeMap<Integer, File> map = new TreeMap<Integer, File>();

		// The TreeMap keeps one file per observation id, so tags come out in ascending id order
		// with no duplicates.
		for(File input: pFiles){
			
			if(!input.getName().endsWith(".PSF")){
				_LOGGER.warning("Skipping file: '"+input.getAbsolutePath()+"'. The file does not have the correct extension for a PSF.");
				continue;
			}
			
			// PSF names are read by position: characters 0-3 are the observation id and 5-8 the OD
			// number. For example, "0342_0781.PSF" gives id 342 and OD 781. Leading zeros vanish
			// in the id, so the tag ends in "_342". Names that are too short or not numeric at
			// those places throw here, outside the try below.
			int observId = Integer.parseInt(input.getName().substring(0, 4));
			
			//check if this Observid has already been matched with an OD file
			if(!map.containsKey(observId)){
				map.put(observId, input);

			}
			else{
				//Always put the greatest OD number in the map
				if(Integer.parseInt(input.getName().substring(5, 9))> Integer.parseInt(map.get(observId).getName().substring(5, 9))){
					map.put(observId, input);
				}
			}
		
		}
		
		//FOR EACH map entry
		for(Integer i: map.keySet()){
			
			File f =map.get(i);
			
			//open the file and match the start and end of the datation of each Observid
			
			FineTime psfStart = null;
			FineTime psfStop = null;
			
			try(BufferedReader br = new BufferedReader(new FileReader(f))){
				
				String inputLine= null;
						
				while((inputLine = br.readLine())!= null){
	
					// PSF times are parsed in UTC, while record times from the Horizons files use
					// TDB.
					SimpleTimeFormat fp = new SimpleTimeFormat(TimeScale.UTC);
									
					// Each PSF line needs at least 30 characters: columns 0-19 hold the time and
					// the keyword starts at column 21. Shorter lines end the method with an
					// AuxException. A later PSF_START or PSF_STOP line overrides an earlier one.
					if(inputLine.substring(21,30).equals("PSF_START")){
						psfStart = fp.parse(inputLine.substring(0, 20));
					}
					else if(inputLine.substring(21,29).equals("PSF_STOP")){
						psfStop = fp.parse(inputLine.substring(0, 20));
					}
				}
				
				
				
				
				//If the observation Id is within the products start time and end time
				//create a new tag (PREFIX_OF_TAG+"_"+OBSID)
				if(psfStart.after(prodStart) && psfStop.before(prodEnd)){
					tagList.add(PREFIX_OF_TAG+"_"+i);
				}
				

			}
			catch(Throwable t){
				throw new AuxException("Error parsing file: '"+f.getAbsolutePath()+"'",t); 
			}
		}
				
		return tagList;
		
	}
	
	
	
	/**
	 * Creates an HorizonsProduct containing creationDate and no class-specific data. 
	 * We do not set startDate and endDate of the Product, as this depends on the Horizons file.
	 * 
	 * @return the created HorizonsProduct
	 */
	private static HorizonsProduct createInitialProduct(){
		HorizonsProduct product = new HorizonsProduct();
		
		// The creation date is the wall-clock time of the run.
		product.setCreationDate(DateConverter.dateToFineTime(new Date()));
		
		return product;
	}
	
	/**
	 * @param args arg[0] is the Horizons directory to monitor, arg[1] is the directory of the PSF files 
	 */
	public static void main(String[] args) {
		
		try {
			
			// helpMessage exits the JVM with status 1, so execution never continues past a failed
			// check.
			if (args.length != 2 || args[0].equals("-h")) {
				helpMessage();
			}

			File horizonsDir = new File(args[0]);

			// Check arguments
			if (!horizonsDir.exists() || !horizonsDir.isDirectory()) {
				helpMessage();
			}			
			
			File psfDir = new File(args[1]);
			
			// Check arguments
			if (!psfDir.exists() || !psfDir.isDirectory()) {
				helpMessage();
			}
			
			// Initialize configuration
			Configuration.initialize(HorizonsProcessor.class, args, "horizons_processor");
			
			HorizonsProcessor processor = new	HorizonsProcessor();
			
			//Create the HorizonsProduct and print the exceptions
			HorizonsProduct hp = processor.getProduct(horizonsDir);
			// Warnings are printed on every run, but the error log only when no product was built.
			printLog(warningLog, Level.WARNING);
			
			if(hp!=null){
				processor.saveHorizonsProduct(hp, psfDir);
			}
			else{
				printLog(errorLog, Level.SEVERE);
				_LOGGER.log(Level.SEVERE, "Could not create HorizonsProduct");
			}
		} catch (AuxException e) {
			// Failures are printed to standard output, and the process still ends normally.
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Saves the Horizons product by writing out the output product
	 * followed by applying the tags deduced from the PSF files
	 * 
	 * @param product
	 *            The product to be written
	 * @param psfDirectory
	 * 			  PSF directory to use to deduce the tags of the horizons product
	 * @throws AuxException
	 */
	void saveHorizonsProduct(HorizonsProduct product, File psfDirectory)
			throws AuxException {

		// Obtain product tag list (from the processed Horizon files and the PSF files of the dither)
		ArrayList<String> tagList = getProductTags(product.getStartDate(), product.getEndDate(), psfDirectory);
		
		// Without at least one tag the product is not written at all.
		if(tagList == null || tagList.size()==0){
			_LOGGER.log(Level.SEVERE, "Could not deduce form the psf files the ODs of the Horizons files -> Could not apply TAGs");
		}
		else{
			// Write out product
			final String productUri = ProductUtils.writeProduct(product);
	
			_LOGGER.info("Product written to: '" + productUri + "'");
	
			for (String tag : tagList) {
				ProductUtils.writeTag(tag, productUri);
				_LOGGER.info("Tag: '" + tag + "' applied to '" + productUri + "'");
			}
		}
	}

	private static void helpMessage() {
		_LOGGER.info(LS +
				"Usage: horizons_processor <directories> <psf_directory>" + LS + "     " +
				"where directories is a list of the directories to monitor for new Horizons files to process." + LS + "     " +					
				"and the psf_directory is the directory where the psf files are");
		System.exit(1);
	}
	
	/**
	 * Used to skip lines, stops early at the end of the file
	 * @param br
	 * @param numOfLines number of lines to skip
	 * @throws AuxException
	 * @throws IOException
	 */
	private static void skipLines(BufferedReader br, int numOfLines) throws AuxException, IOException{
		
		int i=0;
		
		while(i<numOfLines){
			
			if(br.readLine()!= null){
				// Only lines actually read are counted. Hitting end of file stops silently,
				// leaving the following readers to fail on a null line.
				currentLine++;
			}
			else{
				break;
			}
			
			i++;
		}
		
	}

	/** Reads and skips the Ephemeris header<br>
	 * The end of the header is marked by the string: "Ephemeris / "
	 * @param br
	 * @throws IOException
	 */
	private static void readHeader(BufferedReader br) throws AuxException, IOException{
		
		String inputLine = null;

		// The file must contain a line starting with "Ephemeris / ". Otherwise readLine returns
		// null at end of file and this line throws.
		while(!(inputLine = br.readLine()).startsWith("Ephemeris / ")){
			currentLine++;
		}
		
		// Counts the "Ephemeris / " line itself, which the loop condition read without counting.
		currentLine++;
		
		//skip the next empty line
		skipLines(br,1);
	}

	
	/**
	 * Adds a new entry to put logs into a HashMap. The format of the log will be:<p>
	 * ********key******** <p>
	 * Message  <p>
	 * Message  <p>
	 * Message  <p>
	 * @param map the HashMap to fill with logs
	 * @param key the key of a log entry
	 * @param message one of the messages associated to the key
	 */
	private static void addLog(String key, String message, HashMap<String, ArrayList<String>> map){
		
		// Messages under the same key keep their insertion order.
		if (map.containsKey(key)) {
			//add the message to the existing entry
			map.get(key).add(message);
		}
		else{
			//initialise a new entry
			map.put(key, new ArrayList<String>());
			map.get(key).add(message);
			
		}
		
	}
	
	/** Prints the messages to the log with the given level. the messages are formatted as<p>
	 * ********key******** <p>
	 * Message <p>
	 * Message <p>etc.<br>
	 * @param map the HashMap that contains all the messages
	 * @param level the log level
	 */
	private static void printLog(HashMap<String, ArrayList<String>> map, Level level) {
		
		// HashMap iteration order is unspecified, so file sections are printed in no fixed order.
		for(String key: map.keySet()){
			
			_LOGGER.log(level,"********"+key+"********");
			
			for(String Message : map.get(key)){
				_LOGGER.log(level,Message);
			}
			
		}
	}
	
	
	/**
	 * Creates an HorizonsDataset 
	 * 
	 * @return the created HorizonsDataset
	 */
	private static HorizonsDataset initHorizonsDataset(String filename) throws AuxException, IOException{
		return new HorizonsDataset(filename);
	}

	/** Reads the lines following the file header:
	 *  <p>Target body name (the source is the second token after column 50, without its last character)
	 *  <p>Center body name
	 *  <p>Center-site name
	 * @param br is the correct position of the file header
	 * @param dataset dataset that contains metatadata: SSONAME, SSONAMESOURCE, CENTERBODYNAME, CENTERSITENAME
	 * @throws IOException
	 */
	private static void readTargetBodyName(BufferedReader br, HorizonsDataset dataset) throws AuxException, IOException{

		//target body name line
		String inputLine = br.readLine();
		currentLine++;
		// Fixed columns: the name occupies columns 18 to 49.
		String objectName = inputLine.substring(18, 50).trim();
		// String.split keeps a leading empty token. If the text from column 50 starts with
		// whitespace, index 1 is the first word; otherwise it is the second. For a token of n
		// characters, only the first n-1 are kept.
		String sourceToken = inputLine.substring(50).split("\\s+")[1].trim();
		String objectNameSource = sourceToken.substring(0, sourceToken.length()-1);
		
		
		dataset.setMetadata(HorizonsDatasetParameter.SSONAME.getKey(), HorizonsDatasetParameter.SSONAME.getParameter(objectName));
		dataset.setMetadata(HorizonsDatasetParameter.SSONAMESOURCE.getKey(), HorizonsDatasetParameter.SSONAMESOURCE.getParameter(objectNameSource));
		
		//center body name line
		inputLine = br.readLine();
		currentLine++;
		String centerBodyName = inputLine.substring(18, 50).trim();
		
		dataset.setMetadata(HorizonsDatasetParameter.CENTERBODYNAME.getKey(), HorizonsDatasetParameter.CENTERBODYNAME.getParameter(centerBodyName));
		
		//center-site name line
		inputLine = br.readLine();
		currentLine++;
		String centerSiteName = inputLine.substring(18).trim();
		
		dataset.setMetadata(HorizonsDatasetParameter.CENTERSITENAME.getKey(), HorizonsDatasetParameter.CENTERSITENAME.getParameter(centerSiteName));
	}
	
	/** Reads the next lines of the already positioned buffer:
	 * <p>Center geodetic : 49.647784,-84.469005,0.0                               {E-lon, Lat, Alt}
	 * <p>Center cylindric: 49.647784,-84.469005,0.0                               {E-lon,Dxy,Dz}
	 * <p>Center radii    : 6378.1366, 6378.1366, 6356.8519                        {Equator, pole}
	 * @param br the position of the buffer of those lines is correct
	 * @throws IOException
	 */
	private static void readBodyCenterPosition(BufferedReader br, HorizonsDataset dataset) throws AuxException, IOException{
		
		//center geodetic line
		currentLine++;
		String inputLine = br.readLine();
		// Double.parseDouble ignores surrounding whitespace, so padding within columns 18 to 49 is
		// harmless. Exactly three comma-separated values are used.
		String geodString = inputLine.substring(18, 50);
		String[] geodPosition = geodString.split(",");
		
		//center cylindric line
		currentLine++;
		inputLine = br.readLine();
		String cilString = inputLine.substring(18, 50);
		String[] cilPosition = cilString.split(",");
		
		//center radii line
		currentLine++;
		inputLine = br.readLine();
		String radiiString = inputLine.substring(18);
		radiiString = radiiString.trim();
		
		dataset.setMetadata(HorizonsDatasetParameter.CENTERGEODETICLONG.getKey(), HorizonsDatasetParameter.CENTERGEODETICLONG.getParameter(Double.parseDouble(geodPosition[0])));
		dataset.setMetadata(HorizonsDatasetParameter.CENTERGEODETICLAT.getKey(), HorizonsDatasetParameter.CENTERGEODETICLAT.getParameter(Double.parseDouble(geodPosition[1])));
		dataset.setMetadata(HorizonsDatasetParameter.CENTERGEODETICALT.getKey(), HorizonsDatasetParameter.CENTERGEODETICALT.getParameter(Double.parseDouble(geodPosition[2])));
		dataset.setMetadata(HorizonsDatasetParameter.CENTERCYLINDRICLONG.getKey(), HorizonsDatasetParameter.CENTERCYLINDRICLONG.getParameter(Double.parseDouble(cilPosition[0])));
		dataset.setMetadata(HorizonsDatasetParameter.CENTERCYLINDRICXY.getKey(), HorizonsDatasetParameter.CENTERCYLINDRICXY.getParameter(Double.parseDouble(cilPosition[1])));
		dataset.setMetadata(HorizonsDatasetParameter.CENTERCYLINDRICZ.getKey(), HorizonsDatasetParameter.CENTERCYLINDRICZ.getParameter(Double.parseDouble(cilPosition[2])));
		// Radii are stored as the raw trimmed text and are not parsed.
		dataset.setMetadata(HorizonsDatasetParameter.CENTERRADII.getKey(), HorizonsDatasetParameter.CENTERRADII.getParameter(radiiString));
	}
	
	/** Reads the next line of the already positioned buffer<br>
	 * If it mentions "perturbers" it is consumed (plus one more line unless it contains "Yes"),
	 * otherwise the buffer goes back to it. Then the reference system is read.
	 * 
	 * @param br
	 * @throws IOException
	 */
	private static void readPerturbers(BufferedReader br, HorizonsDataset dataset, boolean asteroidComets) throws AuxException, IOException{
		
		// The mark survives only while at most 150 characters are read. A longer line makes the
		// reset below fail with an IOException.
		br.mark(150);
		
		String inputLine = br.readLine();
		currentLine++;
		
		int index = inputLine.indexOf("perturbers");

		if(index<0){
			//Current line is not a perturbers, go back 1 line
			br.reset();
			currentLine--;
			readReferenceSystem(br, dataset);
		}
		else{
			//skip one more line unless the perturbers line contains "Yes"
			if(!inputLine.contains("Yes")){
				skipLines(br, 1);
			}
			
			readReferenceSystem(br, dataset);
			
		}
	
	}
	
	
	/**Reads the next lines following the last line which was read from readPerturbers:
	 * the output units, a skipped line, the reference frame, the output type and the coordinate system.
	 * The value of each line starts at column 18 of the trimmed line.
	 * @param br
	 * @throws IOException
	 */
	private static void readReferenceSystem(BufferedReader br, HorizonsDataset dataset) throws AuxException, IOException{

		currentLine++;
		String inputLine = br.readLine();
		inputLine = inputLine.trim();
		// Values start at column 18 of the trimmed line. A trimmed line shorter than 18 characters
		// throws.
		String outputUnits = inputLine.substring(18);
		
		//skipped line
		currentLine++;
		inputLine = br.readLine();
		
		currentLine++;
		inputLine = br.readLine();
		inputLine = inputLine.trim();
		String referenceFrame = inputLine.substring(18);
		
		currentLine++;
		inputLine = br.readLine();
		inputLine = inputLine.trim();
		String outputType = inputLine.substring(18);
		
		currentLine++;
		inputLine = br.readLine();
		inputLine = inputLine.trim();
		String coordinateSystem = inputLine.substring(18);
		
		dataset.setMetadata(HorizonsDatasetParameter.OUTPUTUNITS.getKey(), HorizonsDatasetParameter.OUTPUTUNITS.getParameter(outputUnits));
		dataset.setMetadata(HorizonsDatasetParameter.OUTPUTTYPE.getKey(), HorizonsDatasetParameter.OUTPUTTYPE.getParameter(outputType));
		dataset.setMetadata(HorizonsDatasetParameter.COORDINATESYSTEM.getKey(), HorizonsDatasetParameter.COORDINATESYSTEM.getParameter(coordinateSystem));
		dataset.setMetadata(HorizonsDatasetParameter.REFERENCEFRAME.getKey(), HorizonsDatasetParameter.REFERENCEFRAME.getParameter(referenceFrame));
		
	}
	
	/** Reads the next lines following the last line which was read from readReferenceSystem:
	 * a skipped line, the line whose second token is the Julian date of the elements,
	 * the EC/QR/TP line and the OM/W/IN line.
	 * @param br the position of the buffer is correct
	 * @throws IOException
	 */
	private static void readHeliocentricOsculatingElements(BufferedReader br, HorizonsDataset dataset) throws AuxException, IOException{
		
		currentLine++;
		String inputLine = br.readLine();
		
		//elements date line, the second token is the Julian date
		currentLine++;
		inputLine = br.readLine();
		inputLine = inputLine.trim();
		// tokens[1] is parsed as a Julian date and must start with "24".
		String[] tokens = inputLine.trim().split("\\s+");
		
		dataset.setMetadata(HorizonsDatasetParameter.ELEMENTSDATE.getKey(), HorizonsDatasetParameter.ELEMENTSDATE.getParameter(parseJDToFineTime(tokens[1])));
		

		//EC line--> "EC=.1189187059648643 QR= 2.963357245420990                            TP=-6.6225553830340400E+04"
		currentLine++;
		inputLine = br.readLine();
		inputLine = inputLine.trim();
		
		//store into token the substring of inputLine after EC=
		String token = inputLine.substring((inputLine.indexOf("EC=")+3));
		token = token.trim();
		// Each value runs up to the next key, and trailing spaces are tolerated by
		// Double.parseDouble. For the sample line this gives EC ".1189187059648643", QR
		// "2.963357245420990" and TP "-6.6225553830340400E+04", which is the rest of the line.
		String EC = token.substring(0,token.indexOf("QR="));
		token = token.substring(token.indexOf("QR=")+3);
		token = token.trim();
		String QR = token.substring(0,token.indexOf("TP="));
		token = token.substring(token.indexOf("TP=")+3);
		token = token.trim();
		String TP = token;
		
		//OM line--> "OM= 28.85836557143441      W=  259.3600837346913                      IN= 6.928400287922900"
		currentLine++;
		inputLine = br.readLine();
		inputLine = inputLine.trim();
		
		//store into token the substring of inputLine after OM=
		token = inputLine.substring((inputLine.indexOf("OM=")+3));
		token = token.trim();
		String OM = token.substring(0,token.indexOf("W="));
		// "W=" is two characters but three are skipped, so this relies on a space after "=", as in
		// the sample line.
		token = token.substring(token.indexOf("W=")+3);
		token = token.trim();
		String W = token.substring(0,token.indexOf("IN="));
		token = token.substring(token.indexOf("IN=")+3);
		token = token.trim();
		String IN = token;
		
		
		dataset.setMetadata(HorizonsDatasetParameter.ELEMENTEC.getKey(), HorizonsDatasetParameter.ELEMENTEC.getParameter(Double.parseDouble(EC)));
		dataset.setMetadata(HorizonsDatasetParameter.ELEMENTQR.getKey(), HorizonsDatasetParameter.ELEMENTQR.getParameter(Double.parseDouble(QR)));
		dataset.setMetadata(HorizonsDatasetParameter.ELEMENTTP.getKey(), HorizonsDatasetParameter.ELEMENTTP.getParameter(Double.parseDouble(TP)));
		dataset.setMetadata(HorizonsDatasetParameter.ELEMENTW.getKey(), HorizonsDatasetParameter.ELEMENTW.getParameter(Double.parseDouble(W)));
		dataset.setMetadata(HorizonsDatasetParameter.ELEMENTIN.getKey(), HorizonsDatasetParameter.ELEMENTIN.getParameter(Double.parseDouble(IN)));
		dataset.setMetadata(HorizonsDatasetParameter.ELEMENTOM.getKey(), HorizonsDatasetParameter.ELEMENTOM.getParameter(Double.parseDouble(OM)));
		
	}
	
	/** Reads the comet physical attributes. The next lines will be 
	 * <p>*******************************************************************************	
	 * <p> GM= 0.7849495644349673     RAD=      2.0    A1=  2.416988853184407E-13                  
	 * <p> A2= 2.779526708201044E-14  A3= 2.995538791628633E-15  DT= 244585.7412342935
	 * <p> M1= 0.2426133719795331     M2= 4.595510452422003E-02  k1= 3.758746443870314     
	 * <p> k2= 5.137795160403411      PHCOF= 4.000000000000000E-02
	 * @param br is the correct position of the file header
	 * @param dataset
	 * @throws IOException
	 */
	private static void readCometPhysicalAttr(BufferedReader br, HorizonsDataset dataset) throws AuxException, IOException{
		
		//read first header line
		currentLine++;
		String inputLine = br.readLine();
		
		//set GM and Radius metadata
		//GM= 0.7849495644349673     RAD=      2.0    A1=  2.416988853184407E-13
		currentLine++;
		inputLine = br.readLine();
		inputLine  = inputLine.trim();
		String tokenValue = inputLine.substring(inputLine.indexOf("GM=")+3);
		tokenValue = tokenValue.trim();
		// Every value except the last on a line must be followed by a space. Otherwise indexOf
		// returns -1 and substring throws. A value of "n.a." becomes null, and the matching
		// metadata is left unset.
		Double gm = readDouble(tokenValue.substring(0,tokenValue.indexOf(" ")));
		tokenValue =tokenValue.substring(tokenValue.indexOf("RAD=")+4).trim();
		Double radius = readDouble(tokenValue.substring(0,tokenValue.indexOf(" ")));
		tokenValue =tokenValue.substring(tokenValue.indexOf("A1=")+3).trim();
		Double a1 = readDouble(tokenValue);

		currentLine++;
		inputLine = br.readLine();
		inputLine  = inputLine.trim();
		tokenValue = inputLine.substring(inputLine.indexOf("A2=")+3);
		tokenValue = tokenValue.trim();
		Double a2 = readDouble(tokenValue.substring(0,tokenValue.indexOf(" ")));
		tokenValue =tokenValue.substring(tokenValue.indexOf("A3=")+3).trim();
		Double a3 = readDouble(tokenValue.substring(0,tokenValue.indexOf(" ")));
		tokenValue =tokenValue.substring(tokenValue.indexOf("DT=")+3).trim();
		Double dt = readDouble(tokenValue);
		
		currentLine++;
		inputLine = br.readLine();
		inputLine  = inputLine.trim();
		tokenValue = inputLine.substring(inputLine.indexOf("M1=")+3);
		tokenValue = tokenValue.trim();
		Double m1 = readDouble(tokenValue.substring(0,tokenValue.indexOf(" ")));
		tokenValue =tokenValue.substring(tokenValue.indexOf("M2=")+3).trim();
		Double m2 = readDouble(tokenValue.substring(0,tokenValue.indexOf(" ")));
		tokenValue =tokenValue.substring(tokenValue.indexOf("k1=")+3).trim();
		Double k1 = readDouble(tokenValue);		
		
		currentLine++;
		inputLine = br.readLine();
		inputLine  = inputLine.trim();
		tokenValue = inputLine.substring(inputLine.indexOf("k2=")+3);
		tokenValue = tokenValue.trim();
		Double k2 = readDouble(tokenValue.substring(0,tokenValue.indexOf(" ")));
		tokenValue =tokenValue.substring(tokenValue.indexOf("PHCOF=")+6).trim();
		Double phaseCoeff = readDouble(tokenValue);
		
		// Only values actually present in the file are set as metadata.
		if(gm!=null){
			dataset.setMetadata(HorizonsDatasetParameter.SSOGM.getKey(), HorizonsDatasetParameter.SSOGM.getParameter(gm));
		}
		if(radius!=null){
			dataset.setMetadata(HorizonsDatasetParameter.SSORADIUS.getKey(), HorizonsDatasetParameter.SSORADIUS.getParameter(radius));
		}
		
		if(a1!=null){
			dataset.setMetadata(HorizonsDatasetParameter.COMETA1.getKey(), HorizonsDatasetParameter.COMETA1.getParameter(a1));
		}
		if(a2!=null){
			dataset.setMetadata(HorizonsDatasetParameter.COMETA2.getKey(), HorizonsDatasetParameter.COMETA2.getParameter(a2));
		}
		if(a3!=null){
			dataset.setMetadata(HorizonsDatasetParameter.COMETA3.getKey(), HorizonsDatasetParameter.COMETA3.getParameter(a3));
		}
		if(dt!=null){
			dataset.setMetadata(HorizonsDatasetParameter.COMETDT.getKey(), HorizonsDatasetParameter.COMETDT.getParameter(dt));
		}
		
		if(m1!=null){
			dataset.setMetadata(HorizonsDatasetParameter.COMETM1.getKey(), HorizonsDatasetParameter.COMETM1.getParameter(m1));
		}
		if(m2!=null){
			dataset.setMetadata(HorizonsDatasetParameter.COMETM2.getKey(), HorizonsDatasetParameter.COMETM2.getParameter(m2));
		}
		if(k1!=null){
			dataset.setMetadata(HorizonsDatasetParameter.COMETK1.getKey(), HorizonsDatasetParameter.COMETK1.getParameter(k1));
		}
		if(k2!=null){
			dataset.setMetadata(HorizonsDatasetParameter.COMETK2.getKey(), HorizonsDatasetParameter.COMETK2.getParameter(k2));
		}
		if(phaseCoeff!=null){
			dataset.setMetadata(HorizonsDatasetParameter.COMETPHASECOEFF.getKey(), HorizonsDatasetParameter.COMETPHASECOEFF.getParameter(phaseCoeff));
		}
		
	}
	
	/** Reads the asteroid physical attributes. The next lines will be 
	 * <p>*******************************************************************************	
	 * <p> GM= n.a.           RAD= 12.660 {Mean} ROTPER= n.a.    
	 * <p> H= 6.47 G= .150 B-V= n.a.                   
	 * <p> ALBEDO= n.a.       STYP= n.a.                       
	 * @param br is the correct position of the file header
	 * @param dataset
	 * @throws IOException
	 */
	private static void readAsteroidPhysicalAttr(BufferedReader br, HorizonsDataset dataset) throws AuxException, IOException{
		
		//read first header line
		currentLine++;
		String inputLine = br.readLine();
		
		//set GM, Radius and rotation period metadata
		//GM= n.a.           RAD= 12.660 {Mean} ROTPER= n.a.
		currentLine++;
		inputLine = br.readLine();
		inputLine  = inputLine.trim();
		String tokenValue = inputLine.substring(inputLine.indexOf("GM=")+3);
		tokenValue = tokenValue.trim();
		Double gm = readDouble(tokenValue.substring(0,tokenValue.indexOf(" ")));
		tokenValue =tokenValue.substring(tokenValue.indexOf("RAD=")+4).trim();
		Double radius = readDouble(tokenValue.substring(0,tokenValue.indexOf(" ")));
		tokenValue =tokenValue.substring(tokenValue.indexOf("ROTPER=")+7).trim();
		Double rotPer = readDouble(tokenValue);
		
		currentLine++;
		inputLine = br.readLine();
		inputLine  = inputLine.trim();
		tokenValue = inputLine.substring(inputLine.indexOf("H=")+2);
		tokenValue = tokenValue.trim();
		Double h = readDouble(tokenValue.substring(0,tokenValue.indexOf(" ")));
		tokenValue =tokenValue.substring(tokenValue.indexOf("G=")+2).trim();
		Double g = readDouble(tokenValue.substring(0,tokenValue.indexOf(" ")));
		tokenValue =tokenValue.substring(tokenValue.indexOf("B-V=")+4).trim();
		Double bv = readDouble(tokenValue);

		currentLine++;
		inputLine = br.readLine();
		inputLine  = inputLine.trim();
		tokenValue = inputLine.substring(inputLine.indexOf("ALBEDO=")+7);
		tokenValue = tokenValue.trim();
		Double albedo = readDouble(tokenValue.substring(0,tokenValue.indexOf(" ")));

		// The search for "STYP=" runs on the text after "ALBEDO=", which still contains it.
		tokenValue =tokenValue.substring(tokenValue.indexOf("STYP=")+5).trim();
		String spectralType = tokenValue;
		
		if(gm!=null){
			dataset.setMetadata(HorizonsDatasetParameter.SSOGM.getKey(), HorizonsDatasetParameter.SSOGM.getParameter(gm));
		}
		if(radius!=null){
			dataset.setMetadata(HorizonsDatasetParameter.SSORADIUS.getKey(), HorizonsDatasetParameter.SSORADIUS.getParameter(radius));
		}
		
		if(rotPer!=null){
			dataset.setMetadata(HorizonsDatasetParameter.ASTEROIDROTPERIOD.getKey(), HorizonsDatasetParameter.ASTEROIDROTPERIOD.getParameter(rotPer));
		}
		if(h!=null){
			dataset.setMetadata(HorizonsDatasetParameter.ASTEROIDH.getKey(), HorizonsDatasetParameter.ASTEROIDH.getParameter(h));
		}
		if(g!=null){
			dataset.setMetadata(HorizonsDatasetParameter.ASTEROIDG.getKey(), HorizonsDatasetParameter.ASTEROIDG.getParameter(g));
		}
		if(bv!=null){
			dataset.setMetadata(HorizonsDatasetParameter.ASTEROIDCOLOURBV.getKey(), HorizonsDatasetParameter.ASTEROIDCOLOURBV.getParameter(bv));
		}
		if(albedo!=null){
			dataset.setMetadata(HorizonsDatasetParameter.ASTEROIDALBEDO.getKey(), HorizonsDatasetParameter.ASTEROIDALBEDO.getParameter(albedo));
		}
		// The spectral type is kept as text, so an "n.a." value is stored as is.
		if(spectralType!=null){
			dataset.setMetadata(HorizonsDatasetParameter.ASTEROIDSPECTRALTYPE.getKey(), HorizonsDatasetParameter.ASTEROIDSPECTRALTYPE.getParameter(spectralType));
		}
		
	}
	

	/**
	 * Reads the records between "$$SOE" and "$$EOE". Each record is a time line
	 * followed by a position line and a velocity line.
	 */
	private static ArrayList<Record> readRecords(BufferedReader br) throws AuxException, IOException{
		
		ArrayList<Record> records = new ArrayList<Record>();
		
		String inputLine = null;
		
		inputLine = br.readLine();
		currentLine++;
		
		if(!inputLine.trim().equals("$$SOE")){
			throw new AuxException("No records found ('$$SOE' string is absent)");
		}
		// The time line of the first record is the line right after "$$SOE".
		firstRecordLine = currentLine+1;
		// Each record is exactly three lines: time, position, velocity. The file must contain
		// "$$EOE". Reaching end of file first gives a null line and an exception, which getProduct
		// logs against this file.
		while(!(inputLine = br.readLine()).trim().equals("$$EOE")){
			
			currentLine++;

			// The time token is the text before the first space of the trimmed line. A time line
			// without a space throws.
			FineTime time =parseJDToFineTime(inputLine.trim().substring(0, inputLine.trim().indexOf(" ")));
			
			//load position info
			inputLine = br.readLine();
			currentLine++;
			// Position and velocity values go straight to Double.parseDouble, without readDouble's
			// "D" conversion, and their count is not checked.
			String[] tokenValue = inputLine.trim().split("\\s+");
			double[] tokenNum = new double[tokenValue.length];
			for(int i=0;i<tokenValue.length;i++){
				tokenNum[i] = Double.parseDouble(tokenValue[i]);
			}
			double[] positions = tokenNum;

			//load velocities info
			inputLine = br.readLine();
			currentLine++;
			tokenValue = inputLine.trim().split("\\s+");
			tokenNum = new double[tokenValue.length];
			for(int i=0;i<tokenValue.length;i++){
				tokenNum[i] = Double.parseDouble(tokenValue[i]);
			}
			double[] velocities = tokenNum;

			records.add(new Record(time, positions, velocities));
		
		}
		
		// After the loop currentLine counts up to the last velocity line, because the "$$EOE" line
		// is not counted. Subtracting 2 gives the time line of the last record: a last record on
		// lines 100 to 102 gives 100.
		lastRecordLine = currentLine - 2;
		
		return records;
	}
	
	private static final class NoDirectoriesFileFilter implements FileFilter {
		
		@Override
		public boolean accept(File file) {
			// Only directories are excluded. Every plain file is passed on to the name checks.
			if (file.isDirectory()) {
				return false;
			} else {
				return true;
			}
		}
	}
	
	
	/** Extracts from an Horizons line just a double</p>
	 * <p> If a char "D" is read it is substituted with "E", so that Fortran-style exponents can be parsed: 
	 * 2.416988853184407D-13 is read as 2.416988853184407E-13.<br>
	 * <br>
	 * A null is returned if the token read is "n.a.", otherwise Double is returned
	 * 
	 * 
	 * @param token Horizons token
	 * @return the read Double value, or null
	 */
	private static Double readDouble(String token){
		
		// Only the exact token "n.a." maps to null. Any other non-numeric text throws a
		// NumberFormatException.
		if(token.equals("n.a.")){
			return null;
		}
		
		// Every "D" becomes "E": "2.416988853184407D-13" parses as 2.416988853184407E-13.
		token = token.replace("D", "E");
		
		return Double.parseDouble(token);
		
	}
	
	/**
	 * 
	 * @param JDTDB julian string to parse ex: "2453233.750000000"
	 * @return a FineTime equivalent to the Julian date
	 */
	private static FineTime parseJDToFineTime(String JDTDB) {
		
		return fmt.mjd2000ToFineTime(parseJdTime(JDTDB));
	}
	
	private static double parseJdTime(String input) {

		// JD 2451544.5 (2000 Jan 1, 00:00) without the leading "24"
		final double jdstart = 51544.5;
		if (input.startsWith("24")) {
			// The leading "24" is dropped and 51544.5 subtracted, giving days since JD 2451544.5:
			// "2453233.750000000" becomes 53233.75 - 51544.5 = 1689.25. Any Julian date not
			// starting with "24" is rejected with IllegalArgumentException.
			return Double.parseDouble(input.substring(2)) - jdstart;
		} else {
			throw new IllegalArgumentException("Julian Date out of range: "
					+ input);
		}
	}
	
	/**
	 * Holds the time, position and velocity of one ephemeris record.
	 */
	private static class Record {

		FineTime recTime;

		double[] pos;

		double[] vel;

		Record(FineTime t, double[] position, double[] velocity) {

			recTime = t;

			pos = position;

			vel = velocity;

		}
	}

}
