/*
 * Defines the two-way mapping between UserInfo and colid-keyed columns. The constructor registers,
 * for each four-letter colid, a type converter plus a getter and a setter on UserInfo. Most
 * columns pass a property straight through. Two password columns read a name but write a plain
 * string, and the most-used-locations column is built from a list and cannot be set.
 * UserObjectConverter merges this converter's output into its User conversion.
 */
package com.calretro.pacs.services.usermanager.client.colidmapper;

import com.calretro.pacs.modules.gwt.colidmapper.GwtJava8Helper;
import com.calretro.pacs.modules.gwt.colidmapper.ObjectConverter;
import com.calretro.pacs.modules.gwt.colidmapper.PropertyGetter;
import com.calretro.pacs.modules.gwt.colidmapper.PropertySetter;
import com.calretro.pacs.modules.gwt.colidmapper.types.IntConverter;
import com.calretro.pacs.modules.gwt.colidmapper.types.PersonName;
import com.calretro.pacs.modules.gwt.colidmapper.types.StringConverter;
import com.calretro.pacs.modules.gwt.colidmapper.types.UniqueIdentifierConverter;
import com.calretro.pacs.modules.gwt.colidmapper.types.YesNoConverter;
import com.calretro.pacs.modules.gwt.types.colidmapper.YesNoDefaultConverter;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.types.colidmapper.YesNoDefaultValue;

import java.util.ArrayList;
import java.util.List;

public class UserInfoObjectConverter extends ObjectConverter<UserInfo>
{
	/**
	 * Each call to map ties one colid to a converter, a getter and a setter. All mappings are
	 * registered once, while the instance is built, so the converter is ready as soon as
	 * construction returns.
	 */
	public UserInfoObjectConverter()
	{
		// USID carries the user id through the unique-identifier converter, not the plain string
		// one.
		this.map("USID", new UniqueIdentifierConverter(), new PropertyGetter<UserInfo, String>()
		{
			@Override
			public String getProperty(UserInfo obj)
			{
				return obj.getUserId();
			}
		}, new PropertySetter<UserInfo, String>()
		{
			@Override
			public void setProperty(UserInfo obj, String value)
			{
				obj.setUserId(value);
			}
		});

		// UNAM maps the full name through the PersonName type converter.
		this.map("UNAM", new PersonName(), new PropertyGetter<UserInfo, String>()
		{
			@Override
			public String getProperty(UserInfo obj)
			{
				return obj.getFullName();
			}
		}, new PropertySetter<UserInfo, String>()
		{
			@Override
			public void setProperty(UserInfo obj, String value)
			{
				obj.setFullName(value);
			}
		});

		// MAIL, EMA2 and EMA3 map the first, second and third e-mail properties, each as a plain
		// string.
		this.map("MAIL", new StringConverter(), new PropertyGetter<UserInfo, String>()
		{
			@Override
			public String getProperty(UserInfo obj)
			{
				return obj.getEmail1();
			}
		}, new PropertySetter<UserInfo, String>()
		{
			@Override
			public void setProperty(UserInfo obj, String value)
			{
				obj.setEmail1(value);
			}
		});

		this.map("EMA2", new StringConverter(), new PropertyGetter<UserInfo, String>()
		{
			@Override
			public String getProperty(UserInfo obj)
			{
				return obj.getEmail2();
			}
		}, new PropertySetter<UserInfo, String>()
		{
			@Override
			public void setProperty(UserInfo obj, String value)
			{
				obj.setEmail2(value);
			}
		});

		this.map("EMA3", new StringConverter(), new PropertyGetter<UserInfo, String>()
		{
			@Override
			public String getProperty(UserInfo obj)
			{
				return obj.getEmail3();
			}
		}, new PropertySetter<UserInfo, String>()
		{
			@Override
			public void setProperty(UserInfo obj, String value)
			{
				obj.setEmail3(value);
			}
		});

		// ADDR, UPH1 and UPH2 map the address and the two phone numbers as plain strings.
		this.map("ADDR", new StringConverter(), new PropertyGetter<UserInfo, String>()
		{
			@Override
			public String getProperty(UserInfo obj)
			{
				return obj.getAddress();
			}
		}, new PropertySetter<UserInfo, String>()
		{
			@Override
			public void setProperty(UserInfo obj, String value)
			{
				obj.setAddress(value);
			}
		});

		this.map("UPH1", new StringConverter(), new PropertyGetter<UserInfo, String>()
		{
			@Override
			public String getProperty(UserInfo obj)
			{
				return obj.getPhone1();
			}
		}, new PropertySetter<UserInfo, String>()
		{
			@Override
			public void setProperty(UserInfo obj, String value)
			{
				obj.setPhone1(value);
			}
		});

		this.map("UPH2", new StringConverter(), new PropertyGetter<UserInfo, String>()
		{
			@Override
			public String getProperty(UserInfo obj)
			{
				return obj.getPhone2();
			}
		}, new PropertySetter<UserInfo, String>()
		{
			@Override
			public void setProperty(UserInfo obj, String value)
			{
				obj.setPhone2(value);
			}
		});

		// URES maps the restrict-server value as a string.
		this.map("URES", new StringConverter(), new PropertyGetter<UserInfo, String>()
		{
			@Override
			public String getProperty(UserInfo obj)
			{
				return obj.getRestrictServer();
			}
		}, new PropertySetter<UserInfo, String>()
		{
			@Override
			public void setProperty(UserInfo obj, String value)
			{
				obj.setRestrictServer(value);
			}
		});

		// UACS and UACW map two boolean flags through the yes/no converter: the getter hands a
		// Boolean to the converter, and the setter receives a Boolean back.
		this.map("UACS", new YesNoConverter(), new PropertyGetter<UserInfo, Boolean>()
		{
			@Override
			public Boolean getProperty(UserInfo obj)
			{
				return obj.isAckSystem();
			}
		}, new PropertySetter<UserInfo, Boolean>()
		{
			@Override
			public void setProperty(UserInfo obj, Boolean value)
			{
				obj.setAckSystem(value);
			}
		});

		this.map("UACW", new YesNoConverter(), new PropertyGetter<UserInfo, Boolean>()
		{
			@Override
			public Boolean getProperty(UserInfo obj)
			{
				return obj.isAckWebViewer();
			}
		}, new PropertySetter<UserInfo, Boolean>()
		{
			@Override
			public void setProperty(UserInfo obj, Boolean value)
			{
				obj.setAckWebViewer(value);
			}
		});

		// URGI, URAI and UNOT map the radar group id, the radiologist id and the user note as
		// strings.
		this.map("URGI", new StringConverter(), new PropertyGetter<UserInfo, String>()
		{
			@Override
			public String getProperty(UserInfo obj)
			{
				return obj.getRadarGroupId();
			}
		}, new PropertySetter<UserInfo, String>()
		{
			@Override
			public void setProperty(UserInfo obj, String value)
			{
				obj.setRadarGroupId(value);
			}
		});

		this.map("URAI", new StringConverter(), new PropertyGetter<UserInfo, String>()
		{
			@Override
			public String getProperty(UserInfo obj)
			{
				return obj.getRadiologistId();
			}
		}, new PropertySetter<UserInfo, String>()
		{
			@Override
			public void setProperty(UserInfo obj, String value)
			{
				obj.setRadiologistId(value);
			}
		});

		this.map("UNOT", new StringConverter(), new PropertyGetter<UserInfo, String>()
		{
			@Override
			public String getProperty(UserInfo obj)
			{
				return obj.getUserNote();
			}
		}, new PropertySetter<UserInfo, String>()
		{
			@Override
			public void setProperty(UserInfo obj, String value)
			{
				obj.setUserNote(value);
			}
		});

		// UPEX is read as the name of the object that getUserPwExpire returns, but written back as
		// a String through setUserPwExpire. A round trip therefore relies on UserInfo accepting
		// the same name it reports.
		this.map("UPEX", new StringConverter(), new PropertyGetter<UserInfo, String>()
		{
			@Override
			public String getProperty(UserInfo obj)
			{
				return obj.getUserPwExpire().getName();
			}
		}, new PropertySetter<UserInfo, String>()
		{
			@Override
			public void setProperty(UserInfo obj, String value)
			{
				obj.setUserPwExpire(value);
			}
		});

		// UPXD uses the integer converter, so the getter returns a boxed Integer and the setter
		// receives one.
		this.map("UPXD", new IntConverter(), new PropertyGetter<UserInfo, Integer>()
		{
			@Override
			public Integer getProperty(UserInfo obj)
			{
				return obj.getUserPwDay();
			}
		}, new PropertySetter<UserInfo, Integer>()
		{
			@Override
			public void setProperty(UserInfo obj, Integer value)
			{
				obj.setUserPwDay(value);
			}
		});

		// UPRV follows the same pattern as UPEX: the name of the getUserPwRev object goes out, and
		// a String comes in.
		this.map("UPRV", new StringConverter(), new PropertyGetter<UserInfo, String>()
		{
			@Override
			public String getProperty(UserInfo obj)
			{
				return obj.getUserPwRev().getName();
			}
		}, new PropertySetter<UserInfo, String>()
		{
			@Override
			public void setProperty(UserInfo obj, String value)
			{
				obj.setUserPwRev(value);
			}
		});

		// UPMC is another boolean column through the yes/no converter.
		this.map("UPMC", new YesNoConverter(), new PropertyGetter<UserInfo, Boolean>()
		{
			@Override
			public Boolean getProperty(UserInfo obj)
			{
				return obj.isUserPwCha();
			}
		}, new PropertySetter<UserInfo, Boolean>()
		{
			@Override
			public void setProperty(UserInfo obj, Boolean value)
			{
				obj.setUserPwCha(value);
			}
		});

		// UDAT keeps the password expiry date as a string, so this converter does no date parsing.
		this.map("UDAT", new StringConverter(), new PropertyGetter<UserInfo, String>()
		{
			@Override
			public String getProperty(UserInfo obj)
			{
				return obj.getUserPwExpDate();
			}
		}, new PropertySetter<UserInfo, String>()
		{
			@Override
			public void setProperty(UserInfo obj, String value)
			{
				obj.setUserPwExpDate(value);
			}
		});

		// ULOC maps the login count through the integer converter.
		this.map("ULOC", new IntConverter(), new PropertyGetter<UserInfo, Integer>()
		{
			@Override
			public Integer getProperty(UserInfo obj)
			{
				return obj.getUserPwLoginCount();
			}
		}, new PropertySetter<UserInfo, Integer>()
		{
			@Override
			public void setProperty(UserInfo obj, Integer value)
			{
				obj.setUserPwLoginCount(value);
			}
		});

		// UMUL is derived and read-only. The getter collects the name of each Location from
		// getMostUsedLocations in list order and joins them with ", " between names, so locations
		// named North and South give "North, South".
		this.map("UMUL", new StringConverter(), new PropertyGetter<UserInfo, String>()
		{
			@Override
			public String getProperty(UserInfo obj)
			{
				List<String> locations = new ArrayList<String>();

				for (Location l : obj.getMostUsedLocations())
				{
					locations.add(l.getName());
				}

				return GwtJava8Helper.join(locations, ", ");
			}
		}, new PropertySetter<UserInfo, String>()
		{
			@Override
			public void setProperty(UserInfo obj, String value)
			{
				// Throws for any value, including null, so nothing can write this column.
				throw new RuntimeException("The most used locations (UMUL) field can't be edited!");
			}
		});

		// URLE uses YesNoDefaultConverter, so the column carries a YesNoDefaultValue rather than a
		// plain Boolean.
		this.map("URLE", new YesNoDefaultConverter(), new PropertyGetter<UserInfo, YesNoDefaultValue>()
		{
			@Override
			public YesNoDefaultValue getProperty(UserInfo obj)
			{
				return obj.getUserLocNeeded();
			}
		}, new PropertySetter<UserInfo, YesNoDefaultValue>()
		{
			@Override
			public void setProperty(UserInfo obj, YesNoDefaultValue value)
			{
				obj.setUserLocNeeded(value);
			}
		});
		
		// UDEV maps the value of getUserForwardDev as a string.
		this.map("UDEV", new StringConverter(), new PropertyGetter<UserInfo, String>()
		{
			@Override
			public String getProperty(UserInfo obj)
			{
				return obj.getUserForwardDev();
			}
		}, new PropertySetter<UserInfo, String>()
		{
			@Override
			public void setProperty(UserInfo obj, String value)
			{
				obj.setUserForwardDev(value);
			}
		});		
	}

	/**
	 * Supplies the parent converter with a UserInfo made by its no-argument constructor.
	 */
	@Override
	protected UserInfo newInstance()
	{
		return new UserInfo();
	}
}
