// Stand-in for the framework's ACMS_SCM_TM table: the 4 Hz ACMS telemetry rows (record time,
// gyro integrated angles, STR and estimated attitude quaternions, angular velocities ...).
package alvolio.ia.obs.auxiliary.acms;

import alvolio.ia.dataset.TableDataset;

public class AcmsScmTMDataset extends TableDataset {

    private static final long serialVersionUID = 1L;
}
