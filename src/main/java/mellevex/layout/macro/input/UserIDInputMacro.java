/*
 * Shows a user id field as HTML-encoded text unless the mode is strictly CREATE and the field is
 * editable. In that case it delegates to GenericDBInputMacro's editable rendering.
 */
package mellevex.layout.macro.input;

import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.Helper;

public class UserIDInputMacro extends GenericDBInputMacro
{
	public UserIDInputMacro( LayoutPart parent )
	{
		super( parent );
	}

	@Override
	public String getHtml( JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID )
	{
		String   value = dataSource.getValue( js, m_field, "" );

		// A missing value becomes an empty string, and only CREATE mode can edit the field.
		if( !CREATE.equalsStrict( operatingMode ) || !dataSource.isEditable( js, m_field ) )
			return Helper.htmlEncode( value );

		return super.getHtml( js, prefix, operatingMode, dataSource, renderID );
	}

	@Override
	protected LayoutPart createCloneInstance( LayoutPart aParent )
	{
		return new UserIDInputMacro( aParent );
	}
}
