/*
 * Wraps a single shared JDBC connection obtained from a Spring data source and runs the game's
 * reads and writes over it. getConnection reopens the connection through initialize whenever it is
 * missing, closed or fails a validity check, and the query and insert helpers all go through it.
 * Read methods call query, walk the ResultSet and map rows into UserData, PresentData, ExpTable or
 * purchase objects, with fillUserData shared by every full user read. SQL errors are caught,
 * printed and not rethrown. setDataSource must be called before the first connection request.
 */
package core.db;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import monopoly.data.ExpTable;
import monopoly.data.GooglePlayPurchaseData;
import monopoly.data.PresentData;
import monopoly.data.UserData;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class DBManager 
{	
	private static Logger log = Logger.getLogger(DBManager.class.getName());
	
	/**
	 * One connection reused by every statement; when it goes bad, initialize replaces it rather
	 * than drawing from a pool.
	 */
	private Connection _connection;
	/**
	 * Set through setDataSource; initialize dereferences it, so it must be set before
	 * getConnection first runs.
	 */
	private DriverManagerDataSource dataSource;	
		
	/**
	 * isValid(0) checks the connection with no timeout. If initialize fails, _connection keeps its
	 * previous value, which may be null or closed.
	 */
	public Connection getConnection()	{try {if (_connection == null || _connection.isClosed() || (!_connection.isValid(0)))	{initialize();}} catch (SQLException e) {e.printStackTrace();}	return _connection;}
	public void initialize() 
	{
		try 
		{						
			Properties properties = new Properties();
			// allowMultiQueries lets one executeUpdate carry several semicolon-separated
			// statements, which lockTable and unlockTable depend on.
			properties.setProperty("allowMultiQueries","true");
			properties.setProperty("autoReconnect","true");
			properties.setProperty("autoReconnectForPools","true");
			// Integer.MAX_VALUE as the timeout means a connection attempt effectively never gives
			// up waiting.
			properties.setProperty("connectTimeout", String.valueOf(Integer.MAX_VALUE));
			
			dataSource.setConnectionProperties(properties);
			_connection = dataSource.getConnection();
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns off autocommit and key checks, write-locks the user table and opens a transaction, all
	 * as one multi-statement call. These are session settings of the shared connection, so they
	 * hold only until unlockTable runs on that same connection; a reconnect in between would start
	 * a fresh session without them.
	 */
	public void lockTable()
	{
		String query = "SET autocommit=0;\nSET unique_checks=0;\nSET foreign_key_checks=0;\nLOCK TABLES user WRITE;\nSTART TRANSACTION;\n";
		insert(query);
	}
	
	/**
	 * Commits, releases the table locks, then restores the checks and autocommit, undoing
	 * lockTable's steps in reverse order.
	 */
	public void unlockTable()
	{
		String query = "COMMIT;\nUNLOCK TABLES;\nSET foreign_key_checks=1;\nSET unique_checks=1;\nSET autocommit=1;";
		insert(query);
	}
	
	@SuppressWarnings("unused")
	private void testSelect()
	{
		ResultSet resultSet = query("SELECT connectionId, nickname from user");
		try {
			while(resultSet.next())
			{
				String id = resultSet.getString("connectionId");
				String nickname = resultSet.getString("nickname");
			}
		} catch (SQLException e) {			
			e.printStackTrace();
		}
	}
	
	//Получаем последний ID в таблице games для продолжения отсчета
	public int getGamesUID()
	{
		// Sorting uid descending with limit 1 yields the highest uid; an empty games table leaves
		// uid at 0.
		ResultSet result = query("SELECT uid FROM monopoly.games order by uid desc limit 1;");
		int uid = 0;
		
		try {
			if(result.next())
			{
				uid = result.getInt("uid");
			}
		} catch (SQLException e) {			
			e.printStackTrace();
		}
		
		// Closing in its own try means the result set is still closed when reading the row threw.
		try {
			result.close();
		} catch (SQLException e) {			
			e.printStackTrace();
		}
		return uid;
	}
	
	//загружаем данные по подарочным предметам
	public HashMap <Integer, PresentData> getPresentsTable()
	{
		ResultSet result = query("SELECT presentId,price from presents;");
		// Keyed by presentId, so if two rows share an id only the last one read is kept.
		HashMap<Integer, PresentData> presentsList = new HashMap<Integer, PresentData>();
		
		try {
			while(result.next())
			{
				PresentData presentData = new PresentData();
				presentData.price = result.getInt("price");
				presentData.presentId = result.getInt("presentId");				
				presentsList.put(presentData.presentId, presentData);
			}
			result.close();
		} catch (SQLException e) {			
			e.printStackTrace();
		}
		return presentsList;
	}
	
	/**
	 * Returns null when no row has the given id. The ten level columns are added in order, so
	 * level1 becomes the first entry of the table.
	 */
	public ExpTable getExpTable(int tableId)
	{
		ResultSet result = query("SELECT * from exp_table where id='"+tableId+"'");
		ExpTable expTable = null;
		try 
		{
			if(result.next())
			{
				expTable = new ExpTable();
				expTable.addLevel(result.getInt("level1"));
				expTable.addLevel(result.getInt("level2"));
				expTable.addLevel(result.getInt("level3"));
				expTable.addLevel(result.getInt("level4"));
				expTable.addLevel(result.getInt("level5"));
				expTable.addLevel(result.getInt("level6"));
				expTable.addLevel(result.getInt("level7"));
				expTable.addLevel(result.getInt("level8"));
				expTable.addLevel(result.getInt("level9"));
				expTable.addLevel(result.getInt("level10"));
			}						
			result.close();
		} 
		catch (SQLException e) 
		{			
			e.printStackTrace();
		}
		return expTable;
	}
	
	/**
	 * Loads every user row, copying only the identity, money, game-count and password columns;
	 * other UserData fields are not set by this method.
	 */
	public ArrayList<UserData> getUersForRate()
	{
		ArrayList<UserData> returnList = new ArrayList<UserData>(); 
		ResultSet result = query("SELECT * from user");
		try {
			while(result.next())
			{
				UserData user = new UserData();
				user.uid = result.getInt("uid");
				user.login = result.getString("login");
				user.name = result.getString("name");
				user.setMoney(result.getInt("money_game"));
				user.money_earn = result.getInt("money_earn");
				user.money_real = result.getInt("money_real");
				user.winCount = result.getInt("winCount");
				user.drawCount = result.getInt("drawCount");
				user.loseCount = result.getInt("loseCount");
				user.leaveCount = result.getInt("leaveCount");
				user.gamesPlayed = result.getInt("gamesPlayed");
				user.password = result.getString("password");
				
				returnList.add(user);
			}
			result.close();
		} catch (SQLException e) {			
			e.printStackTrace();
		}
		return returnList;
	}
	
	/**
	 * Maps only the first row, closes the result set and returns null when there is none; the
	 * single-user lookups go through here.
	 */
	private UserData parseUserData(ResultSet result)
	{
		UserData user = null;
		try {
			if(result.next())
			{
				user = fillUserData(result);				
			}
			result.close();
		} catch (SQLException e) {			
			e.printStackTrace();
		}		
		return user;
	}
	
	/**
	 * Reads the current row without moving or closing the cursor, so callers must call next before
	 * it and close the result set after.
	 */
	private UserData fillUserData(ResultSet result) throws SQLException
	{
		UserData user = new UserData();
		user.uid = result.getInt("uid");
		user.name = result.getString("name");
		user.email = result.getString("email");
		user.login = result.getString("login");
		user.password = result.getString("password");
		user.currentExp = result.getInt("currentExp");
		user.expToLevel = result.getInt("expToLevel");
		user.level = result.getInt("level");
		user.setMoney(result.getInt("money_game"));
		user.money_earn = result.getInt("money_earn");
		user.money_real = result.getInt("money_real");
		user.winCount = result.getInt("winCount");
		user.drawCount = result.getInt("drawCount");
		user.loseCount = result.getInt("loseCount");
		user.leaveCount = result.getInt("leaveCount");
		user.gamesPlayed = result.getInt("gamesPlayed");											
		user.dayLoginIn = result.getInt("dayLoginIn");			
		user.photo_url = result.getString("photoUrl");
		user.rightsLevel = result.getInt("rightsLevel");
		user.energy = result.getInt("energy");
		user.energyMax = result.getInt("energyMax");
		user.gender = result.getString("gender");
		user.lastEnergyRegenTime = result.getLong("lastEnergyRegenTime");
		
		user.mafiaBonusExpiredDate = result.getLong("mafiaBonusExpiredDate");
		user.vipBonusExpiredDate = result.getLong("vipBonusExpiredDate");
		user.bonusBonusExpiredDate = result.getLong("bonusBonusExpiredDate");
		user.lastVisitDate = result.getLong("lastVisitDate");
		user.dailyBonusLastReceivedDate = result.getLong("dailyBonusLastReceivedDate");
		
		user.ban_time = result.getLong("ban_time");
		user.chat_ban_time = result.getLong("chat_ban_time");
		
		user.rankWinRate = result.getInt("rankWinRate");
		user.rankWeeklyWinRate = result.getInt("rankWeeklyWinRate");
		user.rankMoneyGame = result.getInt("rankMoneyGame");
		
		// friendsList holds comma-separated numeric ids, so "3,17" becomes [3, 17]. A null or
		// empty value leaves user.friendsList untouched; a piece that is not an integer, such as "
		// 17" with a space, throws NumberFormatException out of this method.
		String friendsList = result.getString("friendsList"); 
		if (friendsList != null) {
			if(friendsList.length()>0)
			{
				String[] s = friendsList.split(",");
				ArrayList<Integer> array = new ArrayList<Integer>();
				for (int i = 0; i < s.length; i++) {
					array.add(Integer.valueOf(s[i]));
				}
				user.friendsList = array;
			}
		}
		
		return user;
	}			
	
	public ArrayList<UserData> getUsersFiltredData(int from, int to, String filter)
	{
		// filter is inserted as raw SQL after the table name, so it must be empty or a complete
		// clause beginning with where. MySQL reads limit from, to as offset then row count:
		// from=20, to=10 returns the 21st through 30th users by uid.
		ResultSet result = query("SELECT * from user "+filter+" order by uid asc limit "+from+", "+to+";");
		ArrayList<UserData> userDatas = new ArrayList<UserData>(); 
		try {
			while(result.next())
			{
				UserData userData = fillUserData(result);
				userDatas.add(userData);
			}
			result.close();
		} catch (SQLException e) 
		{			
			e.printStackTrace();
		}		
		return userDatas;
	}
	
	public ArrayList<UserData> getUsersData(int from, int to, String nameFilter)
	{
		ResultSet result = null;		
		log.debug(nameFilter);
		// A non-empty nameFilter is bound as a parameter wrapped in % wildcards, so "ann" matches
		// any name containing ann; an empty one pages through all users. A null nameFilter throws
		// here.
		if(nameFilter.length()>0)
		{
			result = query("SELECT * from user where name like ? order by uid asc limit "+from+", "+to+";", "%"+nameFilter+"%");
		}
		else
		{
			result = query("SELECT * from user order by uid asc limit "+from+", "+to+";");
		}
		
		ArrayList<UserData> userDatas = new ArrayList<UserData>(); 
		try {
			while(result.next())
			{
				UserData userData = fillUserData(result);
				userDatas.add(userData);
			}
			result.close();
		} catch (SQLException e) 
		{			
			e.printStackTrace();
		}		
		return userDatas;
	}
	
	public UserData getUserData(String login)
	{
		// If several rows share a login, parseUserData returns whichever the database yields
		// first.
		ResultSet result = query("SELECT * from user where login=?", login);
		return parseUserData(result);
	}
	
	public UserData getUserByName(String name)
	{
		ResultSet result = query("SELECT * from user where name=?", name);
		return parseUserData(result);
	}
	
	public UserData getUserData(int uid)
	{
		// uid is an int, so the concatenated value can only be digits and an optional minus sign.
		ResultSet result = query("SELECT * from user where uid='"+uid+"'");
		return parseUserData(result);
	}
	
	public void insert(String sql)
	{		
		try 
		{			
			// The statement is closed in finally whether or not executeUpdate throws; on failure
			// the SQL text is logged at debug level.
			Statement statement = getConnection().createStatement();
			try {statement.executeUpdate(sql);} finally {statement.close();}
			
		} 
		catch (SQLException e) 
		{			
			e.printStackTrace();
			log.debug("query "+sql);
		}
	}	
	
	// Runs an insert or update with bound parameters
	public void insert(String sql, Object... params)
	{
		try (PreparedStatement statement = getConnection().prepareStatement(sql))
		{
			// Parameters are bound by position from 1, so params[0] fills the first ? in sql.
			// Try-with-resources closes the statement.
			for (int i = 0; i < params.length; i++)
				statement.setObject(i + 1, params[i]);
			statement.executeUpdate();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			log.debug("query "+sql);
		}
	}
	
	public ResultSet query(String sql)
	{
		ResultSet resultSet = null;
		try 
		{
			Statement statement = getConnection().createStatement();
			// The statement cannot be closed here because that would close the returned ResultSet;
			// closeOnCompletion closes it once the caller closes the ResultSet. On failure null is
			// returned.
			resultSet = statement.executeQuery(sql);						
			statement.closeOnCompletion();
		} 
		catch (SQLException e) 
		{			
			e.printStackTrace();
		}
		return resultSet;		
	}
	
	// Runs a query with a single bound string parameter
	private ResultSet query(String sql, String param)
	{
		ResultSet resultSet = null;
		try 
		{
			// Follows the same closing rule as query(String): the statement stays open until the
			// caller closes the returned ResultSet.
			PreparedStatement statement = getConnection().prepareStatement(sql);
			statement.setString(1, param);
			resultSet = statement.executeQuery();
			statement.closeOnCompletion();
		} 
		catch (SQLException e) 
		{			
			e.printStackTrace();
		}
		return resultSet;		
	}
	
	public void setDataSource(DriverManagerDataSource dataSource) {this.dataSource = dataSource;}
	
	public void findGamesOf(int id)
	{
		// Scans every stored game and counts those whose playersIds contains id, splitting them
		// into wins, draws and losses; the totals are only logged. For example, playersIds "4 9"
		// with winner 9 counts as a win for 9 and a loss for 4.
		ResultSet result  = query("SELECT * from games");
		int c = 0;
		int draws = 0;
		int lose = 0;
		int win = 0;
		
		try {
			while(result.next())
			{	
				String ids = result.getString("playersIds");
				// playersIds is space-separated; an id listed twice in one game is counted twice.
				String[] idsSplit = ids.split(" ");
				for(int i = 0;i<idsSplit.length;i++)
				{
					if(Integer.parseInt(idsSplit[i])==id)
					{						
						c++;
						// A winner of 0 is treated as a draw.
						if(result.getInt("winner")==0)
						{
							draws++;
						}
						else
							if(result.getInt("winner")==id)
							{
								win++;
							}
							else
								lose++;
						
						// endTime is read as epoch milliseconds and formatted through
						// java.sql.Date for the log.
						log.debug(new Date(result.getLong("endTime")).toString());
					}
				}
			}
			log.debug("User games "+c+" win "+win+" lose "+lose +" draw "+draws);
			result.close();
		} catch (SQLException e) 
		{
			e.printStackTrace();
		}
		
	}

	public GooglePlayPurchaseData getGooglePlayPurchaseInfo(String orderId) {		
		// Returns null when no purchase row matches orderId; the order id is bound as a parameter.
		ResultSet result = query("SELECT * from googleplaypurchases where orderId=?", orderId);
		GooglePlayPurchaseData data = null;
		try {
			if(result.next())
			{
				data = new GooglePlayPurchaseData();
				// isConsume is stored as an integer; only 1 maps to true.
				data.isConsume = result.getInt("isConsume") == 1 ? true : false;
				data.orderId = result.getString("orderId");
				data.packageName = result.getString("packageName");
				data.productId = result.getString("productId");
				data.purchaseState = result.getInt("purchaseState");
				data.purchaseTime = result.getLong("purchaseTime");
				data.purchaseToken = result.getString("purchaseToken");
				data.rawData = result.getString("rawData");
				data.signature = result.getString("signature");
				data.uid = result.getInt("isConsume");
			}
			result.close();
		} catch (SQLException e) 
		{
			e.printStackTrace();
		}
		return data;
	}

	
	
	
}
