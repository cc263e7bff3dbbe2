-- The airport guide of Ezeiza (eze_airport) as a guide download installs it beside the city guide: its
-- own configurations (21001), one city, subjects with the airport's places, its map area, and the
-- download records that the flight screen checks. One statement a line group, ';' at line ends.
INSERT INTO ZGUIDE (ZIDMTRIP, ZSKU, ZNAME, ZGUIDETYPE, ZISSELECTED, ZISMAIN, ZLANGUAGECONF, ZSUBJECTCONF, ZSCREENITEMCONF,
  ZSORTKEYCONF, ZTAGCONF, ZPRICECATEGORYCONF, ZPERIODTYPECONF, ZARTICLECATEGORYCONF, ZSOURCECONF, ZHASCITYFILTER,
  ZHASCITYAREAFILTER, ZHASGENIUS, ZAR_MAX_DISTANCE, ZDOWNLOADSTATUS, ZUPDATETIMESTAMP)
VALUES (21001, 'eze_airport', 'Ezeiza Airport', 'airport', 0, 0, 21001, 21001, 21001, 21001, 21001, 21001, 21001, 21001, 21001,
  0, 0, 0, 5000, 10, 1765670400);
INSERT INTO ZLANGUAGECONFITEM (ZIDMTRIP, ZLANGUAGECONF, ZLANGUAGE, ZDEFAULTLANGUAGE) VALUES (21001, 21001, 1, 1), (21002, 21001, 2, 0);
INSERT INTO ZCITY (ZIDMTRIP, ZSKU, ZNAME, ZGUIDE, ZREGIONTYPE, ZPARENTREGION, ZISMAIN, ZPOSITION, ZCURRENCY) VALUES
  (21001, 'ezeiza_airport', 'Ezeiza', 21001, 1, NULL, 0, 1, 1);
INSERT INTO ZSUBJECT (ZIDMTRIP, ZNAME, ZTYPE, ZCOLOR, ZSYMBOL, ZISACTIVE, ZISSELECTEDBYUSER, ZAGEOFENCEACTIVE, ZSORTKEYCONF) VALUES
  (21001, 'Eat and drink', 'restaurant', '#D68910', '☕', 1, 1, 0, 1),
  (21002, 'Shops', 'shopping', '#7D3C98', '✂', 1, 1, 0, 1),
  (21003, 'Services', 'service', '#1F618D', '✚', 1, 1, 0, 1);
INSERT INTO ZTRANSLATION (ZMODELTYPE, ZMODELID, ZLANGUAGE, ZNAME) VALUES
  ('guide', 21001, 'es', 'Aeropuerto de Ezeiza'), ('guide', 21001, 'en', 'Ezeiza Airport'),
  ('subject', 21001, 'es', 'Comer y beber'), ('subject', 21001, 'en', 'Eat and drink'),
  ('subject', 21002, 'es', 'Tiendas'), ('subject', 21002, 'en', 'Shops'),
  ('subject', 21003, 'es', 'Servicios'), ('subject', 21003, 'en', 'Services');
INSERT INTO ZCATEGORY (ZIDMTRIP, ZSUBJECT, ZNAME, ZSYMBOL, ZISSELECTED) VALUES
  (21011, 21001, 'Cafés', '☕', 1), (21021, 21002, 'Duty free', '✂', 1), (21031, 21003, 'Lounges', '✚', 1), (21032, 21003, 'Money', '✚', 1);
INSERT INTO ZSUBJECTCONFITEM (ZIDMTRIP, ZSUBJECTCONF, ZSUBJECT, ZPOSITION, ZSHOW_ON_MAP, ZSHOW_PICTURE, ZSHOW_RATING, ZIS_IN_GENIUS_FAV) VALUES
  (21001, 21001, 21001, 1, 1, 0, 0, 0), (21002, 21001, 21002, 2, 1, 0, 0, 0), (21003, 21001, 21003, 3, 1, 0, 0, 0);
INSERT INTO ZSUBJECTCONFCATEGORYITEM (ZIDMTRIP, ZSUBJECTCONF, ZSUBJECTCONFITEM, ZCATEGORY, ZPOSITION, ZDURATION, ZINTENSITY_WEIGHT, ZIS_IN_GENIUS, ZMAX_NUM_GENIUS) VALUES
  (21001, 21001, 21001, 21011, 1, 0, 0, 0, 0), (21002, 21001, 21002, 21021, 1, 0, 0, 0, 0),
  (21003, 21001, 21003, 21031, 1, 0, 0, 0, 0), (21004, 21001, 21003, 21032, 2, 0, 0, 0, 0);
INSERT INTO ZPOI (Z_PK, ZIDMTRIP, ZNAME, ZNAME_NFD, ZSUBJECT, ZCATEGORY, ZCITY, ZLATITUDE, ZLONGITUDE, ZADDRESS, ZISACTIVE, ZHIDDEN,
  ZFEATURED, ZPOPULARITYRANK, ZREVIEWABLE) VALUES
  (21001, 21001, 'Café del Aeropuerto', 'cafe del aeropuerto', 21001, 21011, 21001, -34.8150, -58.5350, 'Terminal A, arrivals hall', 1, 0, 0, 1, 0),
  (21002, 21002, 'Parrilla Ezeiza', 'parrilla ezeiza', 21001, 21011, 21001, -34.8153, -58.5346, 'Terminal A, level 1', 1, 0, 0, 2, 0),
  (21003, 21003, 'Duty Free Arribos', 'duty free arribos', 21002, 21021, 21001, -34.8149, -58.5352, 'Terminal A, baggage claim', 1, 0, 0, 1, 0),
  (21004, 21004, 'Sala VIP Ezeiza', 'sala vip ezeiza', 21003, 21031, 21001, -34.8156, -58.5341, 'Terminal A, gates 1-10', 1, 0, 0, 1, 0),
  (21005, 21005, 'Cambio de moneda', 'cambio de moneda', 21003, 21032, 21001, -34.8151, -58.5349, 'Terminal A, arrivals hall', 1, 0, 0, 2, 0);
INSERT INTO ZBOUNDINGBOX (Z_PK, ZIDMTRIP, ZMODELTYPE, ZMODELID, ZCENTERLATITUDE, ZCENTERLONGITUDE, ZMAXLATITUDE, ZMAXLONGITUDE,
  ZMAXZOOM, ZMINLATITUDE, ZMINLONGITUDE, ZMINZOOM, ZMAPPACKAGE, ZISTOPTEN) VALUES
  (21001, 21001, 'guide', 21001, -34.8152, -58.5348, -34.8080, -58.5250, 18, -34.8250, -58.5450, 14, 'eze_airport', 0);
INSERT INTO ZDATADOWNLOAD (ZIDMTRIP, ZSKU, ZFILE, ZLANGUAGE, ZISMAIN, ZCITYID, ZSUBJECT, ZTIMESTAMP) VALUES
  (21001, 'eze_airport', 'language_conf', 'es', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'language_conf', 'en', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'screen_item_conf', 'es', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'screen_item_conf', 'en', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'currency', 'es', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'currency', 'en', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'poi_relations', 'es', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'poi_relations', 'en', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'price_category_conf', '', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'price_category_conf', 'es', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'price_category_conf', 'en', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'tag_conf', '', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'tag_conf', 'es', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'tag_conf', 'en', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'sort_key_conf', '', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'sort_key_conf', 'es', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'sort_key_conf', 'en', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'period_type_conf', '', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'period_type_conf', 'es', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'period_type_conf', 'en', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'article_category_conf', '', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'article_category_conf', 'es', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'article_category_conf', 'en', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'subject_conf', '', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'subject_conf', 'es', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'subject_conf', 'en', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'guide_pois', '', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'guide_pois', 'es', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'guide_pois', 'en', 1, NULL, NULL, 1765670400),
  (21001, 'eze_airport', 'source_conf', '', 1, NULL, NULL, 1765670400),
  (-1, 'eze_airport', 'main', '', 0, -1, -1, 1765670400),
  (-1, 'eze_airport', 'preview_pois', '', 0, -1, -1, 1765670400),
  (-1, 'eze_airport', 'street_names', '', 0, -1, -1, 1765670400),
  (-1, 'eze_airport', 'station_names', '', 0, -1, -1, 1765670400),
  (-1, 'eze_airport', 'languages', 'es', 1, -1, -1, 1765670400),
  (-1, 'eze_airport', 'languages', 'en', 1, -1, -1, 1765670400),
  (21001, 'eze_airport', 'poi_pictures', '', 1, 21001, 21001, 1765670400),
  (21001, 'eze_airport', 'poi_popularities', '', 1, 21001, 21001, 1765670400),
  (21001, 'eze_airport', 'cities', '', 1, 21001, 21001, 1765670400),
  (21001, 'eze_airport', 'cities', 'es', 0, 21001, 21001, 1765670400),
  (21001, 'eze_airport', 'cities', 'en', 0, 21001, 21001, 1765670400),
  (21002, 'eze_airport', 'poi_pictures', '', 1, 21001, 21002, 1765670400),
  (21002, 'eze_airport', 'poi_popularities', '', 1, 21001, 21002, 1765670400),
  (21002, 'eze_airport', 'cities', '', 1, 21001, 21002, 1765670400),
  (21002, 'eze_airport', 'cities', 'es', 0, 21001, 21002, 1765670400),
  (21002, 'eze_airport', 'cities', 'en', 0, 21001, 21002, 1765670400),
  (21003, 'eze_airport', 'poi_pictures', '', 1, 21001, 21003, 1765670400),
  (21003, 'eze_airport', 'poi_popularities', '', 1, 21001, 21003, 1765670400),
  (21003, 'eze_airport', 'cities', '', 1, 21001, 21003, 1765670400),
  (21003, 'eze_airport', 'cities', 'es', 0, 21001, 21003, 1765670400),
  (21003, 'eze_airport', 'cities', 'en', 0, 21001, 21003, 1765670400);
