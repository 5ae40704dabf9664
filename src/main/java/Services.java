/**
 * Holds one instance per service. Each setter keeps the first non-null value and ignores later
 * ones.
 */
public final class Services
{
  private static AccountList logSink;
  private static CategoryList storage;
  private static CurrencyForm network;
  private static PrintService timeSource;
  private static ExportService sound;
  private static AccountForm2 clock;
  private static MainMenuForm imaging;
  private static LogService settings;

  public static AccountList getScreenService()
  {
    // Returns null until the matching setter has been called.
    return logSink;
  }

  public static void setScreenService(AccountList service)
  {
    // A null argument leaves the slot empty, so a later call can still fill it.
    if (logSink == null)
      logSink = service;
  }

  public static CategoryList getStorageService()
  {
    return storage;
  }

  public static void setStorageService(CategoryList service)
  {
    if (storage == null)
      storage = service;
  }

  public static CurrencyForm getDataService()
  {
    return network;
  }

  public static void setDataService(CurrencyForm service)
  {
    if (network == null)
      network = service;
  }

  public static PrintService getPrintService()
  {
    return timeSource;
  }

  public static void setPrintService(PrintService service)
  {
    if (timeSource == null)
      timeSource = service;
  }

  public static ExportService getExportService()
  {
    return sound;
  }

  public static void setExportService(ExportService service)
  {
    if (sound == null)
      sound = service;
  }

  public static AccountForm2 getSettingsService()
  {
    return clock;
  }

  public static void setSettingsService(AccountForm2 service)
  {
    if (clock == null)
      clock = service;
  }

  public static void setSyncService(MainMenuForm service)
  {
    if (imaging == null)
      imaging = service;
  }

  public static MainMenuForm getSyncService()
  {
    return imaging;
  }

  public static void setLogService(LogService service)
  {
    if (settings == null)
      settings = service;
  }

  public static LogService getLogService()
  {
    return settings;
  }
}
