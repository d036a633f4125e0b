/*
 * Bit flags for repository status: every value except OK is a distinct power of two, and isSetIn
 * tests that bit, so OK never reports as set.
 */
package mellevex.repohandler;

public enum RepositoryStatus
{
	OK(0),
	REMIND(1),
	WARN(2),
	WARN2(4),
	WARN3(8),
	SWITCH(16),
	CANNOTMOVE(32),
	FULL(64),
	INCOMPLETE(128),
	MISSING(256),
	HARDFULL(512);

	int value;

	RepositoryStatus(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	public boolean isSetIn(int status)
	{
		return (status & value) != 0;
	}

}
