DROP TABLE IF EXISTS active_order;
DROP TABLE IF EXISTS test_active_order;
DROP TABLE IF EXISTS order_history;
DROP TABLE IF EXISTS locality;
DROP TABLE IF EXISTS sector;
