/*
 * Callback run by AbstractObservationHandler when its registered end tag is reached.
 */
package alvolio.auxprocessors.uplink.xml;

interface EndElementCallbackAdapter
{
    void execute();
}
