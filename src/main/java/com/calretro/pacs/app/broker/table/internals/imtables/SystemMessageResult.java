/*
 * Builds a text-file result that lists every stored system message. For each message it writes one
 * line holding creator, name and active state to TMP/txt.<resultID>.content, then records the
 * column ids LUSR, MESG and ACTV in the result metadata.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.types.enumeration.IMTypeACTV;
import mellevex.util.Helper;
import mellevex.util.IMMessage;

public class SystemMessageResult extends TextFileResult {

    public SystemMessageResult(TableDescriptorImpl tableDescriptor) {
        super(tableDescriptor);
        super.objectInit();
    }

    @Override
    protected boolean createTextFile(Session session) {
    	String[] messages;

    	messages = IMMessage.listMessageFiles();

        StringBuffer resultContent = new StringBuffer(1024);

        IMMessage msgTmp=new IMMessage();
        long curTime = System.currentTimeMillis();

        // msgTmp is reused. Each load replaces the previous message's data before the creator and
        // deadline are read.
        for(int i =0; i < messages.length; i++)
        {
        	String active;

        	// this is performed to load the message and get the creator
            msgTmp.load(messages[i].substring(0,messages[i].length()-4));

        	// Index 1 of IMTypeACTV.valueRange is taken once the current time is past the message
        	// deadline; otherwise index 0 is taken.
        	active = IMTypeACTV.valueRange[curTime > msgTmp.getDeadline() ? 1 : 0];

        	// Same name that was passed to load: the file name minus its last four characters.
        	String name=messages[i].substring(0,messages[i].length()-4);
        	String creator=msgTmp.getCreator();

        	// Values are written as creator, name, active, separated by single spaces. This
        	// matches the field order set in the metadata below.
        	resultContent.append(Helper.URLEncodeUTF8(creator) +
                              " "+
            		          Helper.URLEncodeUTF8(name) +
            		          " "+
            		          Helper.URLEncodeUTF8(active) +
                              "\n");
        }

        // write results to temporary store
        String contentFileName = IMEnvBase.getEnv("TMP") + "/txt." + m_resultID + ".content";
        Helper.writeTextFile(contentFileName, resultContent.toString());

        // write meta information to temporary store
        m_metaData.setFields(new String[]{ "LUSR", "MESG", "ACTV" });
        m_metaData.setSorts(new String[]{});

        return true;
    }

    /**
     * Rows are identified by message name.
     */
    public String[] getIDFields() {
        return new String[] { "MESG" };
    }
}
