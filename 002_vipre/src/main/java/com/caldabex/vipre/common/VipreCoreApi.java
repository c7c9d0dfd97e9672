package com.caldabex.vipre.common;

import java.io.File;
import java.util.List;

/**
 * An instance of a class implementing this interface, will provide the API used
 * to act as the Engine being interfaced.
 * 
 */
public interface VipreCoreApi
{
	/**
	 * Prepares the Engine for usage.
	 * 
	 * @param baseLoc
	 *            The location of the DB files.
	 * 
	 * @return true if the core was started successfully, false otherwise.
	 */
	public boolean start(File baseLoc);

	/**
	 * Scans the given message text; the verdict comes back in the returned EngineDetails.
	 */
	public EngineDetails scanMessage(String message);

	/**
	 * Scans the given package file; the verdict comes back in the returned EngineDetails.
	 */
	public EngineDetails scanPackage(File packageFile);

	/**
	 * Retrieves the version of the various components of the engine core.
	 * 
	 * @return EngineDetails holding the version information
	 */
	public EngineDetails getVersion();

	/**
	 * This method allows the Engine to do its cleanup and release locks and
	 * other resources it may have reserved.
	 * 
	 * @return true if the Engine was stopped successfully, false otherwise.
	 */
	public boolean stop();

	/**
	 * This will give a block direction response, based on the phone number
	 * matching the phone number list blocked by parent control.
	 * 
	 * @param phoneNumber
	 *            phoneNumber in local or international format
	 * @return EngineDetails specifying if block should be made.
	 */
	public EngineDetails blockCall(String phoneNumber);

	/**
	 * This method allows the Engine to block a text message based on phone
	 * number present in a phone number list and certain keywords depending if
	 * sexting threat is ON or OFF
	 * 
	 * @param phoneNumber
	 *            In local or international format
	 * @param message
	 *            containing the message body
	 * @return EngineDetails specifying if message violates service parental
	 *         control restrictions
	 */
	public EngineDetails blockText(String phoneNumber, String message);

	/**
	 * This method allows the registration of a list of keywords belonging to
	 * parent control, meant to block its matchers.
	 * 
	 * @param keywordsList
	 *            The list of strings that we will use to block in case of the
	 *            sexting threat issue is ON.
	 * @return A dummy EngineDetails instance just to match the rest of the
	 *         methods in this class.
	 */
	public EngineDetails setKeywordBlocklist(List<String> keywordsList);

	/**
	 * This method allows the registration of a list of phone numbers belonging
	 * to parent control meant to block its matchers.
	 * 
	 * @param phoneNumList
	 *            list of phone numbers to be blocked
	 * @return A dummy EngineDetails instance just to match the rest of the
	 *         methods in this class.
	 */
	public EngineDetails setPhonenumberBlocklist(List<String> phoneNumList);

	/**
	 * Instructs the Engine to set the debug flag. Normally, this means that
	 * higher-level of details are put in the logs.
	 * 
	 * @param debug
	 *            The value to set
	 */
	void setDebug(boolean debug);
}
