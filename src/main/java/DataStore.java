import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

/**
 * Makes the five stores and links them as their records refer to each other. They are kept in the
 * order references resolve: currencies, main categories, categories, payees, the ledger.
 */
public final class DataStore
{
  private RecordDatabase[] stores;

  public DataStore()
  {
    try
    {
      CurrencyRecord currencies = new CurrencyRecord("Currency");
      RootNode mainCategories = new RootNode("Main Category", new MainCategory());
      AppState.setRoot(mainCategories);
      SpendingReport categories = new SpendingReport("Category");
      RootNode payees = new RootNode("Payee", new Account());
      ItemRecordRef.setInstance(payees);
      AccountList2 ledger = new AccountList2("Accounts");
      // accounts refer to their currency, categories to their main category
      currencies.addLinkedSource(ledger);
      currencies.addDependent(ledger);
      mainCategories.addLinkedSource(categories);
      mainCategories.addDependent(categories);
      stores = new RecordDatabase[] { currencies, mainCategories, categories, payees, ledger };
    }
    catch (RecordStoreException e)
    {
      throw new IllegalStateException(e.getMessage());
    }
  }

  public final void load()
  {
    for (int i = 0; i < stores.length; i++)
      try
      {
        stores[i].load();
      }
      catch (RecordStoreException e)
      {
      }
  }

  // saves every store, then ends the MIDlet
  public final void save(MIDlet midlet)
  {
    RecordDatabase.navigate(-2);
    for (int i = 0; i < stores.length; i++)
      try
      {
        stores[i].save();
      }
      catch (RecordStoreException e)
      {
      }
    midlet.notifyDestroyed();
  }

  public final void close()
  {
    for (int i = 0; i < stores.length; i++)
      try
      {
        stores[i].close();
      }
      catch (RecordStoreException e)
      {
      }
  }

  /**
   * The first character read chooses: 'b' backs every store up, 'r' replaces the stores with the
   * data read, anything else answers a terminal store by store, and 'o' after the last store starts
   * another round.
   */
  public final void startSync(PhoneConnection phone)
  {
    Connection connection = phone.openConnection();
    if (connection == null)
    {
      showMessage("The connection could not be opened.");
      return;
    }
    try
    {
      InputStream input = ((InputConnection) connection).openInputStream();
      int mode = input.read();
      RecordDatabase.navigate(-2);
      if (mode == 'b')
      {
        TextWriter writer = new TextWriter(((OutputConnection) connection).openOutputStream());
        for (int i = 0; i < stores.length; i++) stores[i].sync(writer, null);
        writer.close();
      }
      else if (mode == 'r')
      {
        // read whole, since the reader needs a stream it can step back in
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int c; (c = input.read()) != -1;) data.write(c);
        RecordReader reader = new RecordReader(new ByteArrayInputStream(data.toByteArray()));
        for (int i = stores.length - 1; i >= 0; i--) stores[i].removeAll();
        for (int i = 0; i < stores.length; i++) stores[i].sync(null, reader);
      }
      else
      {
        TextWriter writer = new TextWriter(((OutputConnection) connection).openOutputStream());
        RecordReader reader = new RecordReader(input);
        do
          for (int i = 0; i < stores.length; i++) stores[i].sync(writer, reader);
        while (reader.readChar() == 'o');
        writer.close();
      }
      input.close();
      connection.close();
      RecordDatabase.navigate(0);
    }
    catch (IOException e)
    {
      showMessage("The synchronization stopped: the data read was not valid or the connection was closed.");
    }
  }

  private static void showMessage(String text)
  {
    new MessageForm(new Activatable()
    {
      public void setActive(int index, Object data, byte event)
      {
        RecordDatabase.navigate(0);
      }
    }, "Synchronize", text).setActive(0, null, (byte) 0);
  }
}
