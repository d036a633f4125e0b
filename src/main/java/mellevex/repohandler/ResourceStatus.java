/*
 * Bit flags for resource states. Each value is a distinct power of two, so several flags can be
 * OR-ed into one int. Because OK is zero, isSetIn always returns false for it.
 */
package mellevex.repohandler;

/**
 * collection of the resource states
 * @see StudyRepositoryWrapper
 */
public enum ResourceStatus
{

    OK(0x00),
    DIRTY(0x01),
    CONFLICTING(0x02),
    MISSING(0x04),
    ERRONEOUS(0x08),
    NOLOCK(0x10),
    MISSINGFOLDER(0x20);

    ResourceStatus(int value)
    {
      this.value = value;
    }
    
    public int getValue() {
        return value;
    }
    
    public boolean isSetIn(int status) {
        return (value & status) != 0;
    }

    int value;
}
