package alvolio.auxprocessors.uplink.xml;

import org.xml.sax.Attributes;

/**
 * Callback invoked when an XML element starts.
 */
interface StartElementCallbackAdapter {
	/**
	 * Registered per element name; receives the started element's attributes.
	 */
	void execute(Attributes attributes);
}
