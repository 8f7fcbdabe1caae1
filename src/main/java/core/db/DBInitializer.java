/*
 * Configures an injected Spring DriverManagerDataSource for a MySQL database named by
 * GlobalSettings, then passes it to a DBManager and starts it; both setters must be called before
 * initialize(), which dereferences both fields.
 */
package core.db;

import main.GlobalSettings;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class DBInitializer 
{
	private DriverManagerDataSource dataSource;	
	private DBManager dbManager;
	
	public void setDbManager(DBManager dbManager) {this.dbManager = dbManager;}
	public void setDataSource(DriverManagerDataSource dataSource) {this.dataSource = dataSource;}
	public DBManager getDbManager() {return dbManager;}
	public DriverManagerDataSource getDataSource() {return dataSource;}
	
	
	public void initialize()
	{		
		// The database name comes from GlobalSettings.baseName, and auto-reconnect is requested in
		// the URL.
		dataSource.setUrl("jdbc:mysql://localhost:3306/"+GlobalSettings.baseName+"?autoReconnect=true");
		dataSource.setDriverClassName("com.mysql.jdbc.Driver");
		dataSource.setUsername(GlobalSettings.name);
		dataSource.setPassword(GlobalSettings.password);
		// The data source is fully configured before the DBManager receives it and runs its own
		// initialize().
		dbManager.setDataSource(dataSource);
		dbManager.initialize();
		
	}
	
	
}
