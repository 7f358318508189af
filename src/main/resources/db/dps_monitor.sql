-- Database, user, table and seed rows of the monitor program (com.didichuxing.dps.monitor).
-- Run as the database administrator: mysql -uroot < src/main/resources/db/dps_monitor.sql
CREATE DATABASE IF NOT EXISTS dps_monitor DEFAULT CHARACTER SET utf8mb4;

CREATE USER IF NOT EXISTS 'dps'@'localhost' IDENTIFIED BY 'dps';
CREATE USER IF NOT EXISTS 'dps'@'127.0.0.1' IDENTIFIED BY 'dps';
GRANT ALL PRIVILEGES ON dps_monitor.* TO 'dps'@'localhost';
GRANT ALL PRIVILEGES ON dps_monitor.* TO 'dps'@'127.0.0.1';

USE dps_monitor;

CREATE TABLE IF NOT EXISTS check_result (
  id BIGINT NOT NULL AUTO_INCREMENT,
  `value` VARCHAR(128) NOT NULL COMMENT '被校验的值',
  info VARCHAR(512) DEFAULT NULL COMMENT '校验结果信息',
  PRIMARY KEY (id),
  UNIQUE KEY uk_value (`value`)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4 COMMENT = '校验结果';

INSERT IGNORE INTO check_result (`value`, info) VALUES
  ('ok', 'ok'),
  ('200', 'service available');
