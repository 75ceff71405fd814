// Stand-in for the framework's Horizons dataset metadata: one constant per metadata entry, giving
// its key and a parameter holding its value.
package alvolio.ia.obs.auxiliary.horizons;

import alvolio.ia.dataset.DateParameter;
import alvolio.ia.dataset.DoubleParameter;
import alvolio.ia.dataset.StringParameter;
import alvolio.share.fltdyn.time.FineTime;

public enum HorizonsDatasetParameter {
    SSONAME("ssoName", "Target body name"),
    SSONAMESOURCE("ssoNameSource", "Source of the target body ephemeris"),
    CENTERBODYNAME("centerBodyName", "Center body name"),
    CENTERSITENAME("centerSiteName", "Center-site name"),
    CENTERGEODETICLONG("centerGeodeticLong", "Center geodetic east longitude"),
    CENTERGEODETICLAT("centerGeodeticLat", "Center geodetic latitude"),
    CENTERGEODETICALT("centerGeodeticAlt", "Center geodetic altitude"),
    CENTERCYLINDRICLONG("centerCylindricLong", "Center cylindric east longitude"),
    CENTERCYLINDRICXY("centerCylindricXy", "Center cylindric distance from the spin axis"),
    CENTERCYLINDRICZ("centerCylindricZ", "Center cylindric distance from the equator plane"),
    CENTERRADII("centerRadii", "Center body radii"),
    OUTPUTUNITS("outputUnits", "Output units"),
    OUTPUTTYPE("outputType", "Output type"),
    COORDINATESYSTEM("coordinateSystem", "Coordinate system"),
    REFERENCEFRAME("referenceFrame", "Reference frame"),
    ELEMENTSDATE("elementsDate", "Epoch of the osculating elements"),
    ELEMENTEC("elementEC", "Eccentricity"),
    ELEMENTQR("elementQR", "Periapsis distance"),
    ELEMENTTP("elementTP", "Time of periapsis"),
    ELEMENTW("elementW", "Argument of perihelion"),
    ELEMENTIN("elementIN", "Inclination"),
    ELEMENTOM("elementOM", "Longitude of the ascending node"),
    SSOGM("ssoGM", "Gravitational parameter of the target body"),
    SSORADIUS("ssoRadius", "Radius of the target body"),
    COMETA1("cometA1", "Comet non-gravitational parameter A1"),
    COMETA2("cometA2", "Comet non-gravitational parameter A2"),
    COMETA3("cometA3", "Comet non-gravitational parameter A3"),
    COMETDT("cometDT", "Comet perihelion offset of peak outgassing DT"),
    COMETM1("cometM1", "Comet total magnitude M1"),
    COMETM2("cometM2", "Comet nuclear magnitude M2"),
    COMETK1("cometK1", "Comet total magnitude slope k1"),
    COMETK2("cometK2", "Comet nuclear magnitude slope k2"),
    COMETPHASECOEFF("cometPhaseCoeff", "Comet phase coefficient"),
    ASTEROIDROTPERIOD("asteroidRotPeriod", "Asteroid rotation period"),
    ASTEROIDH("asteroidH", "Asteroid absolute magnitude H"),
    ASTEROIDG("asteroidG", "Asteroid magnitude slope G"),
    ASTEROIDCOLOURBV("asteroidColourBV", "Asteroid B-V colour"),
    ASTEROIDALBEDO("asteroidAlbedo", "Asteroid geometric albedo"),
    ASTEROIDSPECTRALTYPE("asteroidSpectralType", "Asteroid spectral type");

    private final String key;
    private final String description;

    HorizonsDatasetParameter(String key, String description) {
        this.key = key;
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public StringParameter getParameter(String value) {
        return new StringParameter(value, description);
    }

    public DoubleParameter getParameter(double value) {
        return new DoubleParameter(value, description);
    }

    public DateParameter getParameter(FineTime value) {
        return new DateParameter(value, description);
    }
}
