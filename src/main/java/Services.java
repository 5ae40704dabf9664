/**
 * Static registry of single shared screens and services. Each setter stores its argument only
 * while the slot is still null, so the first non-null instance is kept and later calls are
 * ignored. Getters return null until their slot is set.
 */
public final class Services
{
  private static AccountList accountList;
  private static CategoryList categoryList;
  private static CurrencyForm currencyList;
  /**
   * Slot for the PrintService returned by getPrintService.
   */
  private static PrintService mainCategoryList;
  /**
   * Slot for the ExportService returned by getExportService.
   */
  private static ExportService payeeList;
  private static AccountForm2 accountEditForm;
  /**
   * Slot for the MainMenuForm returned by getSyncService; PhoneConnection uses it to show its
   * connecting message.
   */
  private static MainMenuForm progressScreen;
  /**
   * Slot for the LogService returned by getLogService.
   */
  private static LogService passwordScreen;

  public static AccountList getAccountList()
  {
    return accountList;
  }

  public static void setAccountList(AccountList service)
  {
    if (accountList == null)
      accountList = service;
  }

  public static CategoryList getCategoryList()
  {
    return categoryList;
  }

  public static void setCategoryList(CategoryList service)
  {
    if (categoryList == null)
      categoryList = service;
  }

  public static CurrencyForm getCurrencyList()
  {
    return currencyList;
  }

  public static void setCurrencyList(CurrencyForm service)
  {
    if (currencyList == null)
      currencyList = service;
  }

  public static PrintService getPrintService()
  {
    return mainCategoryList;
  }

  public static void setPrintService(PrintService service)
  {
    if (mainCategoryList == null)
      mainCategoryList = service;
  }

  public static ExportService getExportService()
  {
    return payeeList;
  }

  public static void setExportService(ExportService service)
  {
    if (payeeList == null)
      payeeList = service;
  }

  public static AccountForm2 getAccountEditForm()
  {
    return accountEditForm;
  }

  public static void setAccountEditForm(AccountForm2 service)
  {
    if (accountEditForm == null)
      accountEditForm = service;
  }

  public static void setSyncService(MainMenuForm service)
  {
    if (progressScreen == null)
      progressScreen = service;
  }

  public static MainMenuForm getSyncService()
  {
    return progressScreen;
  }

  public static void setLogService(LogService service)
  {
    if (passwordScreen == null)
      passwordScreen = service;
  }

  public static LogService getLogService()
  {
    return passwordScreen;
  }
}
