/*
 * Link action shown only when the row's =ORM value parses as an integer equal to the status given
 * at construction.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.ConditionalLinkAction;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.services.usermanager.client.Session;

/**
 * Class supporting functionality of QCSchOrderTable.
 * The button is shown only for rows whose scheduled order status matches.
 *
 */
public class QCSchOrderAction extends ConditionalLinkAction {

    int m_schOrderStatus;

	public QCSchOrderAction(TableDescriptor tableDescriptor, int schOrderStatus, String field, String link, String image, String imagesizex, String imagesizey, String alt, String status) {
		super(tableDescriptor, field, link, image, imagesizex, imagesizey, alt, status);
		m_schOrderStatus = schOrderStatus;
	}

	@Override
	public boolean isButtonThere(Session session, Result result) {
		try {
		    // Any failure here, such as a missing or non-numeric value, hides the button instead
		    // of being passed on.
		    int st = Integer.parseInt(result.getValue(session, "=ORM"));
		    return st == m_schOrderStatus;
		}
		catch(Throwable e) {return false;}
	}

}
