package mellevex.types.enumeration;

// Gravity with action buttons
// Acts like its parent type, but uses the gravity AT configuration
public class IMTypeGRAT extends IMTypeat {
  @Override
  protected int getATConfigType() {
    // Selects the gravity AT configuration; the parent class interprets this number.
    return 1;
  }
}
