CREATE TABLE active_order (
    id TEXT PRIMARY KEY,
    type TEXT,
    departure TEXT,
    destination TEXT,
    cost TEXT,
    distance TEXT,
    commission TEXT,
    order_time INTEGER,
    created INTEGER,
    id_city TEXT,
    creator INTEGER,
    client TEXT,
    options TEXT,
    notes TEXT,
    cost_details TEXT
);
CREATE TABLE test_active_order (
    id TEXT PRIMARY KEY,
    type TEXT,
    departure TEXT,
    destination TEXT,
    cost TEXT,
    distance TEXT,
    commission TEXT,
    order_time INTEGER,
    created INTEGER,
    id_city TEXT,
    creator INTEGER,
    client TEXT,
    options TEXT,
    notes TEXT,
    cost_details TEXT
);
CREATE TABLE order_history (
    id TEXT PRIMARY KEY,
    session TEXT,
    departure TEXT,
    destination TEXT,
    type TEXT,
    status TEXT,
    distance TEXT,
    duration INTEGER,
    cost TEXT,
    commission TEXT,
    start_time INTEGER,
    end_time INTEGER,
    route TEXT,
    id_city TEXT,
    current_cost TEXT
);
CREATE TABLE locality (
    id_locality TEXT PRIMARY KEY,
    locality TEXT,
    id_city TEXT,
    city TEXT,
    id_state TEXT,
    state TEXT,
    id_country TEXT,
    country TEXT,
    locale TEXT
);
CREATE TABLE sector (
    id_locality TEXT,
    boundary TEXT,
    is_rect INTEGER,
    border TEXT
);
CREATE INDEX sector_border_idx ON sector (border, id_locality);
