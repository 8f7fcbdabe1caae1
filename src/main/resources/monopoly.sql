-- Database of the game server: every table and column the code uses, and the rows the server needs
-- (exp table 0, shop presents, AI users 13000-13099). Load: mariadb -uroot < monopoly.sql
SET NAMES utf8mb4;

DROP DATABASE IF EXISTS monopoly;
CREATE DATABASE monopoly CHARACTER SET utf8mb4;
USE monopoly;

-- players; an INSERT of (login, password, name, photoUrl, gender) alone gives a playable user
CREATE TABLE user (
	uid INT NOT NULL AUTO_INCREMENT,
	login VARCHAR(255) COLLATE utf8mb4_bin NOT NULL,
	password VARCHAR(1024) NOT NULL DEFAULT '',
	name VARCHAR(255) NOT NULL DEFAULT '',
	email VARCHAR(255) NOT NULL DEFAULT '',
	photoUrl VARCHAR(1024) NOT NULL DEFAULT '',
	gender VARCHAR(32) NOT NULL DEFAULT '',
	currentExp INT NOT NULL DEFAULT 0,
	expToLevel INT NOT NULL DEFAULT 0,
	level INT NOT NULL DEFAULT 1,
	money_game INT NOT NULL DEFAULT 10000,
	money_earn INT NOT NULL DEFAULT 0,
	money_real INT NOT NULL DEFAULT 0,
	winCount INT NOT NULL DEFAULT 0,
	drawCount INT NOT NULL DEFAULT 0,
	loseCount INT NOT NULL DEFAULT 0,
	leaveCount INT NOT NULL DEFAULT 0,
	gamesPlayed INT NOT NULL DEFAULT 0,
	dayLoginIn INT NOT NULL DEFAULT 0,
	rightsLevel INT NOT NULL DEFAULT 0,
	energy INT NOT NULL DEFAULT 100,
	energyMax INT NOT NULL DEFAULT 100,
	rankWinRate INT NOT NULL DEFAULT 0,
	rankWeeklyWinRate INT NOT NULL DEFAULT 0,
	rankMoneyGame INT NOT NULL DEFAULT 0,
	lastEnergyRegenTime BIGINT NOT NULL DEFAULT 0,
	mafiaBonusExpiredDate BIGINT NOT NULL DEFAULT 0,
	vipBonusExpiredDate BIGINT NOT NULL DEFAULT 0,
	bonusBonusExpiredDate BIGINT NOT NULL DEFAULT 0,
	lastVisitDate BIGINT NOT NULL DEFAULT 0,
	dailyBonusLastReceivedDate BIGINT NOT NULL DEFAULT 0,
	ban_time BIGINT NOT NULL DEFAULT 0,
	chat_ban_time BIGINT NOT NULL DEFAULT 0,
	friendsList TEXT,
	PRIMARY KEY (uid),
	UNIQUE KEY login (login),
	KEY name (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- games; uid must follow ApplicationData.gamesLastUID (max uid at start, +1 per game)
CREATE TABLE games (
	uid INT NOT NULL AUTO_INCREMENT,
	startTime BIGINT NOT NULL DEFAULT 0,
	endTime BIGINT NOT NULL DEFAULT 0,
	stakeType INT NOT NULL DEFAULT 0,
	stake INT NOT NULL DEFAULT 0,
	size INT NOT NULL DEFAULT 0,
	playersIds VARCHAR(255) NOT NULL DEFAULT '',
	player0 INT NOT NULL DEFAULT 0,
	player1 INT NOT NULL DEFAULT 0,
	player2 INT NOT NULL DEFAULT 0,
	player3 INT NOT NULL DEFAULT 0,
	player4 INT NOT NULL DEFAULT 0,
	winner INT NOT NULL DEFAULT 0,
	isDraw INT NOT NULL DEFAULT 0,
	PRIMARY KEY (uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- offline messages
CREATE TABLE messages (
	uid INT NOT NULL AUTO_INCREMENT,
	date BIGINT NOT NULL DEFAULT 0,
	senderId INT NOT NULL,
	receiverId INT NOT NULL,
	message TEXT NOT NULL,
	readed INT NOT NULL DEFAULT 0,
	mark_delete INT NOT NULL DEFAULT 0,
	PRIMARY KEY (uid),
	KEY receiverId (receiverId),
	KEY senderId (senderId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- shop presents, price in money_real
CREATE TABLE presents (
	presentId INT NOT NULL,
	price INT NOT NULL,
	PRIMARY KEY (presentId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE users_presents (
	uid INT NOT NULL AUTO_INCREMENT,
	senderId INT NOT NULL,
	receiverId INT NOT NULL,
	presentId INT NOT NULL,
	PRIMARY KEY (uid),
	KEY receiverId (receiverId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- experience needed to leave each level
CREATE TABLE exp_table (
	id INT NOT NULL,
	level1 INT NOT NULL,
	level2 INT NOT NULL,
	level3 INT NOT NULL,
	level4 INT NOT NULL,
	level5 INT NOT NULL,
	level6 INT NOT NULL,
	level7 INT NOT NULL,
	level8 INT NOT NULL,
	level9 INT NOT NULL,
	level10 INT NOT NULL,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- client error reports; userId is the uid or, before login, the address
CREATE TABLE errors (
	uid INT NOT NULL AUTO_INCREMENT,
	errorId INT NOT NULL DEFAULT 0,
	errorClass TEXT,
	errorText TEXT,
	stuckTrace TEXT,
	userId VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Facebook payment callbacks
CREATE TABLE purchases (
	uid INT NOT NULL AUTO_INCREMENT,
	order_call_back TEXT,
	paymentId BIGINT NOT NULL DEFAULT 0,
	completed INT NOT NULL DEFAULT 0,
	order_details TEXT,
	date BIGINT NOT NULL DEFAULT 0,
	PRIMARY KEY (uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE googleplaypurchases (
	orderId VARCHAR(255) NOT NULL,
	packageName VARCHAR(255) NOT NULL DEFAULT '',
	productId VARCHAR(255) NOT NULL DEFAULT '',
	purchaseToken TEXT,
	rawData TEXT,
	signature TEXT,
	isConsume INT NOT NULL DEFAULT 0,
	purchaseState INT NOT NULL DEFAULT 0,
	purchaseTime BIGINT NOT NULL DEFAULT 0,
	PRIMARY KEY (orderId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO exp_table (id, level1, level2, level3, level4, level5, level6, level7, level8, level9, level10)
VALUES (0, 500, 1000, 2000, 3500, 5500, 8000, 11000, 15000, 20000, 26000);

INSERT INTO presents (presentId, price) VALUES (1, 5), (2, 10), (3, 20), (4, 50), (5, 100);

-- AI users 13000-13099 (AIManager.initialize); afterwards new users get uids from 13100 on,
-- which AIManager.check counts as real players as it does uids below 13000
INSERT INTO user (uid, login, password, name, photoUrl, gender, money_game, energy, energyMax)
WITH RECURSIVE seq (n) AS (SELECT 0 UNION ALL SELECT n + 1 FROM seq WHERE n < 99)
SELECT 13000 + n, CONCAT('ai', 13000 + n), MD5(CONCAT(RAND(), n)),
	CONCAT(ELT(1 + n DIV 10, 'Ahmet', 'Mehmet', 'Ayşe', 'Fatma', 'Mustafa', 'Emine', 'Ali', 'Zeynep', 'Hasan', 'Elif'), ' ',
		ELT(1 + n MOD 10, 'Yılmaz', 'Kaya', 'Demir', 'Şahin', 'Çelik', 'Yıldız', 'Aydın', 'Öztürk', 'Arslan', 'Doğan')),
	'', IF(n DIV 10 IN (2, 3, 5, 7, 9), 'female', 'male'), 10000000, 100, 100
FROM seq;
