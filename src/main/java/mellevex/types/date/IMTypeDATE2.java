/*
 * Date type whose query clause always uses the fixed tag (0008,0020_0008,0030), ignoring the tags
 * argument.
 */
package mellevex.types.date;

import com.calretro.pacs.services.usermanager.client.Session;

public class IMTypeDATE2 extends IMTypeDt {
@Override
    public String createQRClause (
        Session session,
        String tags, 
        String filterString) {
        return super.createQRClause(session, "(0008,0020_0008,0030)", filterString);
    }
}
