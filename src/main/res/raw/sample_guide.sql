-- The bundled sample guide, buenos_aires_buenos_aires: invented content in the guide database's own
-- tables (guide_schema.sql). `bash .ci/sample-guide` builds assets/data/poi_db_main_v1.sqlite from the
-- two files, and the map, picture and street archives beside it. Ids are the rows' ZIDMTRIP.
-- Each job area adds its rows under a comment naming it.

-- ---------------------------------------------------------------- start: guide, city, languages
INSERT INTO ZGUIDE (ZIDMTRIP, ZSKU, ZNAME, ZGUIDETYPE, ZISSELECTED, ZISMAIN, ZLANGUAGECONF, ZSUBJECTCONF, ZSCREENITEMCONF,
  ZSORTKEYCONF, ZTAGCONF, ZPRICECATEGORYCONF, ZPERIODTYPECONF, ZARTICLECATEGORYCONF, ZSOURCECONF, ZHASCITYFILTER,
  ZHASCITYAREAFILTER, ZHASGENIUS, ZAR_MAX_DISTANCE, ZDOWNLOADSTATUS, ZUPDATETIMESTAMP)
VALUES (1, 'buenos_aires_buenos_aires', 'Buenos Aires', 'app', 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 1, 5000, 10, 1765670400);

INSERT INTO ZREGIONTYPE (ZIDMTRIP, ZSKU, ZNAME, ZIMPORTANCE) VALUES (1, 'city', 'City', 1), (2, 'city_area', 'Neighbourhood', 2);
INSERT INTO ZCITY (ZIDMTRIP, ZSKU, ZNAME, ZGUIDE, ZREGIONTYPE, ZPARENTREGION, ZISMAIN, ZPOSITION, ZCURRENCY) VALUES
  (1, 'buenos_aires', 'Buenos Aires', 1, 1, NULL, 1, 1, 1),
  (2, 'palermo', 'Palermo', 1, 2, 1, 0, 2, 1),
  (3, 'san_telmo', 'San Telmo', 1, 2, 1, 0, 3, 1);

INSERT INTO ZLANGUAGE (ZIDMTRIP, ZCODE, ZNAME, ZPOSITION, ZUSERLANGUAGE) VALUES (1, 'es', 'Español', 1, 0), (2, 'en', 'English', 2, 0);
INSERT INTO ZLANGUAGECONFITEM (ZIDMTRIP, ZLANGUAGECONF, ZLANGUAGE, ZDEFAULTLANGUAGE) VALUES (1, 1, 1, 1), (2, 1, 2, 0);

INSERT INTO ZCURRENCY (ZIDMTRIP, ZNAME, ZLONGNAME, ZSYMBOL, ZRATE, ZISACTIVE) VALUES
  (1, 'ARS', 'Peso argentino', '$', 1000.0, 1),
  (2, 'USD', 'US dollar', 'US$', 1.0, 1),
  (3, 'EUR', 'Euro', '€', 0.92, 1),
  (4, 'BRL', 'Real', 'R$', 5.4, 1);

INSERT INTO ZTRANSLATION (ZMODELTYPE, ZMODELID, ZLANGUAGE, ZNAME) VALUES
  ('guide', 1, 'es', 'Buenos Aires'), ('guide', 1, 'en', 'Buenos Aires'),
  ('city', 1, 'es', 'Buenos Aires'), ('city', 1, 'en', 'Buenos Aires'),
  ('city_area', 2, 'es', 'Palermo'), ('city_area', 2, 'en', 'Palermo'),
  ('city_area', 3, 'es', 'San Telmo'), ('city_area', 3, 'en', 'San Telmo');

-- The guide's legal pages (one language that every user language falls back to)
INSERT INTO ZLEGAL (z_pk, ZMODELTYPE, ZMODELID, ZLANGUAGE, ZLINK) VALUES
  (1, 'privacy_policy', 1, 'en', 'https://guide.example/legal/privacy.html'),
  (2, 'terms_conditions', 1, 'en', 'https://guide.example/legal/terms.html');

-- ---------------------------------------------------------------- start: subjects and categories
INSERT INTO ZSUBJECT (ZIDMTRIP, ZNAME, ZTYPE, ZCOLOR, ZSYMBOL, ZISACTIVE, ZISSELECTEDBYUSER, ZAGEOFENCEACTIVE, ZSORTKEYCONF) VALUES
  (1, 'Museums', 'attraction', '#C0392B', '♜', 1, 1, 0, 1),
  (2, 'Restaurants', 'restaurant', '#D68910', '☕', 1, 1, 0, 1),
  (3, 'Hotels', 'accommodation', '#1F618D', '☖', 1, 1, 0, 1),
  (4, 'Coupons', 'coupon', '#7D3C98', '✂', 1, 1, 0, 1),
  (5, 'Tours', 'tour', '#117A65', '⚐', 1, 1, 0, 1),
  (6, 'Practical info', 'practical_info', '#566573', '✎', 1, 1, 0, 1);
INSERT INTO ZTRANSLATION (ZMODELTYPE, ZMODELID, ZLANGUAGE, ZNAME) VALUES
  ('subject', 1, 'es', 'Museos'), ('subject', 1, 'en', 'Museums'),
  ('subject', 2, 'es', 'Restaurantes'), ('subject', 2, 'en', 'Restaurants'),
  ('subject', 3, 'es', 'Hoteles'), ('subject', 3, 'en', 'Hotels'),
  ('subject', 4, 'es', 'Cupones'), ('subject', 4, 'en', 'Coupons'),
  ('subject', 5, 'es', 'Tours'), ('subject', 5, 'en', 'Tours'),
  ('subject', 6, 'es', 'Información práctica'), ('subject', 6, 'en', 'Practical info');

INSERT INTO ZCATEGORY (ZIDMTRIP, ZSUBJECT, ZNAME, ZSYMBOL, ZISSELECTED) VALUES
  (11, 1, 'Art museums', '♜', 1), (12, 1, 'History museums', '♜', 1),
  (21, 2, 'Grill', '☕', 1), (22, 2, 'Cafés', '☕', 1),
  (31, 3, 'Hotels', '☖', 1), (32, 3, 'Hostels', '☖', 1),
  (41, 4, 'Discounts', '✂', 1),
  (51, 5, 'Walking tours', '⚐', 1),
  (61, 6, 'Transport', '✎', 1);
INSERT INTO ZTRANSLATION (ZMODELTYPE, ZMODELID, ZLANGUAGE, ZNAME) VALUES
  ('category', 11, 'es', 'Museos de arte'), ('category', 11, 'en', 'Art museums'),
  ('category', 12, 'es', 'Museos de historia'), ('category', 12, 'en', 'History museums'),
  ('category', 21, 'es', 'Parrillas'), ('category', 21, 'en', 'Grill'),
  ('category', 22, 'es', 'Cafés'), ('category', 22, 'en', 'Cafés'),
  ('category', 31, 'es', 'Hoteles'), ('category', 31, 'en', 'Hotels'),
  ('category', 32, 'es', 'Albergues'), ('category', 32, 'en', 'Hostels'),
  ('category', 41, 'es', 'Descuentos'), ('category', 41, 'en', 'Discounts'),
  ('category', 51, 'es', 'Paseos a pie'), ('category', 51, 'en', 'Walking tours'),
  ('category', 61, 'es', 'Transporte'), ('category', 61, 'en', 'Transport');

INSERT INTO ZSUBJECTCONFITEM (ZIDMTRIP, ZSUBJECTCONF, ZSUBJECT, ZPOSITION, ZSHOW_ON_MAP, ZSHOW_PICTURE, ZSHOW_RATING, ZIS_IN_GENIUS_FAV) VALUES
  (1, 1, 1, 1, 1, 1, 1, 1), (2, 1, 2, 2, 1, 1, 1, 0), (3, 1, 3, 3, 1, 1, 1, 0),
  (4, 1, 4, 4, 1, 1, 0, 0), (5, 1, 5, 5, 1, 1, 1, 0), (6, 1, 6, 6, 0, 0, 0, 0);
INSERT INTO ZSUBJECTCONFCATEGORYITEM (ZIDMTRIP, ZSUBJECTCONF, ZSUBJECTCONFITEM, ZCATEGORY, ZPOSITION, ZDURATION, ZINTENSITY_WEIGHT, ZIS_IN_GENIUS, ZMAX_NUM_GENIUS) VALUES
  (1, 1, 1, 11, 1, 2.0, 1.0, 1, 4), (2, 1, 1, 12, 2, 1.5, 1.0, 1, 4),
  (3, 1, 2, 21, 1, 1.5, 0.5, 1, 2), (4, 1, 2, 22, 2, 1.0, 0.5, 1, 2),
  (5, 1, 3, 31, 1, 0, 0, 0, 0), (6, 1, 3, 32, 2, 0, 0, 0, 0),
  (7, 1, 4, 41, 1, 0, 0, 0, 0), (8, 1, 5, 51, 1, 3.0, 1.0, 1, 1), (9, 1, 6, 61, 1, 0, 0, 0, 0);

-- ---------------------------------------------------------------- start: points of interest
-- Positions in the city; ZNAME_NFD is the name in lower case without accents (search).
INSERT INTO ZPOI (Z_PK, ZIDMTRIP, ZNAME, ZNAME_NFD, ZSUBJECT, ZCATEGORY, ZCITY, ZCITYAREA, ZLATITUDE, ZLONGITUDE, ZADDRESS, ZSTREET,
  ZHOUSENO, ZZIP, ZMUNICIPALITY, ZPHONE, ZEMAIL, ZHOMEPAGE, ZPICTURE, ZISACTIVE, ZHIDDEN, ZFEATURED, ZFAVORITE, ZPOPULARITYRANK,
  ZRATING, ZNUMBEROFVOTES, ZPRICERANGE, ZDURATION, ZREVIEWABLE, ZISPRIVATE, ZIDSHARE, ZUSEDINTRIP, ZVISITED) VALUES
  (101, 101, 'Museo de Bellas Artes', 'museo de bellas artes', 1, 11, 1, 2, -34.5840, -58.3930, 'Av. del Libertador 1473', 'Av. del Libertador', '1473', 'C1425', 'Buenos Aires', '+54 11 5288-9900', 'info@bellasartes.example', 'https://bellasartes.example', 101, 1, 0, 1, 0, 1, 4.7, 120, 1, 120, 1, 0, NULL, 0, 0),
  (102, 102, 'Museo Histórico Nacional', 'museo historico nacional', 1, 12, 1, 3, -34.6275, -58.3696, 'Defensa 1600', 'Defensa', '1600', 'C1143', 'Buenos Aires', '+54 11 4300-7540', 'info@historico.example', 'https://historico.example', 102, 1, 0, 0, 0, 2, 4.4, 80, 1, 90, 1, 0, NULL, 0, 0),
  (103, 103, 'Museo de Arte Latinoamericano', 'museo de arte latinoamericano', 1, 11, 1, 2, -34.5770, -58.4035, 'Av. Figueroa Alcorta 3415', 'Av. Figueroa Alcorta', '3415', 'C1425', 'Buenos Aires', '+54 11 4808-6500', 'info@latino.example', 'https://latino.example', 103, 1, 0, 1, 0, 3, 4.6, 95, 2, 120, 1, 0, NULL, 0, 0),
  (104, 104, 'Casa Rosada', 'casa rosada', 1, 12, 1, NULL, -34.6081, -58.3703, 'Balcarce 50', 'Balcarce', '50', 'C1064', 'Buenos Aires', '+54 11 4344-3800', NULL, 'https://casarosada.example', 104, 1, 0, 0, 0, 4, 4.5, 200, 0, 60, 1, 0, NULL, 0, 0),
  (201, 201, 'Parrilla Don Julio', 'parrilla don julio', 2, 21, 1, 2, -34.5863, -58.4244, 'Guatemala 4691', 'Guatemala', '4691', 'C1425', 'Buenos Aires', '+54 11 4831-9564', 'reservas@donjulio.example', 'https://donjulio.example', 201, 1, 0, 1, 0, 1, 4.8, 310, 3, 90, 1, 0, NULL, 0, 0),
  (202, 202, 'Café Tortoni', 'cafe tortoni', 2, 22, 1, NULL, -34.6088, -58.3786, 'Av. de Mayo 825', 'Av. de Mayo', '825', 'C1084', 'Buenos Aires', '+54 11 4342-4328', NULL, 'https://tortoni.example', 202, 1, 0, 0, 0, 2, 4.3, 150, 2, 60, 1, 0, NULL, 0, 0),
  (203, 203, 'El Preferido de Palermo', 'el preferido de palermo', 2, 21, 1, 2, -34.5905, -58.4250, 'Jorge Luis Borges 2108', 'Jorge Luis Borges', '2108', 'C1425', 'Buenos Aires', '+54 11 4774-6585', NULL, NULL, 203, 1, 0, 0, 0, 3, 4.5, 60, 2, 90, 1, 0, NULL, 0, 0),
  (301, 301, 'Hotel Plaza Mayo', 'hotel plaza mayo', 3, 31, 1, NULL, -34.6090, -58.3740, 'Hipólito Yrigoyen 300', 'Hipólito Yrigoyen', '300', 'C1086', 'Buenos Aires', '+54 11 4000-1000', 'reservas@plazamayo.example', 'https://plazamayo.example', 301, 1, 0, 1, 0, 1, 4.2, 40, 3, 0, 1, 0, NULL, 0, 0),
  (302, 302, 'Hotel Jardín Palermo', 'hotel jardin palermo', 3, 31, 1, 2, -34.5880, -58.4300, 'Honduras 5000', 'Honduras', '5000', 'C1414', 'Buenos Aires', '+54 11 4000-2000', 'info@jardin.example', 'https://jardin.example', 302, 1, 0, 0, 0, 2, 4.4, 55, 3, 0, 1, 0, NULL, 0, 0),
  (303, 303, 'Hostel San Telmo', 'hostel san telmo', 3, 32, 1, 3, -34.6210, -58.3720, 'Defensa 900', 'Defensa', '900', 'C1065', 'Buenos Aires', '+54 11 4000-3000', 'hola@hostelst.example', NULL, 303, 1, 0, 0, 0, 3, 4.0, 25, 1, 0, 1, 0, NULL, 0, 0),
  (401, 401, '10% en Café Tortoni', '10% en cafe tortoni', 4, 41, 1, NULL, -34.6088, -58.3786, 'Av. de Mayo 825', 'Av. de Mayo', '825', 'C1084', 'Buenos Aires', '+54 11 4342-4328', NULL, NULL, 401, 1, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, NULL, 0, 0),
  (402, 402, '2x1 Museo Histórico', '2x1 museo historico', 4, 41, 1, 3, -34.6275, -58.3696, 'Defensa 1600', 'Defensa', '1600', 'C1143', 'Buenos Aires', NULL, NULL, NULL, 402, 1, 0, 0, 0, 2, 0, 0, 1, 0, 0, 0, NULL, 0, 0),
  (403, 403, '15% Hostel San Telmo', '15% hostel san telmo', 4, 41, 1, 3, -34.6210, -58.3720, 'Defensa 900', 'Defensa', '900', 'C1065', 'Buenos Aires', NULL, NULL, NULL, 403, 1, 0, 0, 0, 3, 0, 0, 1, 0, 0, 0, NULL, 0, 0),
  (501, 501, 'Paseo por San Telmo', 'paseo por san telmo', 5, 51, 1, 3, -34.6212, -58.3731, 'Plaza Dorrego', 'Humberto Primo', '400', 'C1103', 'Buenos Aires', '+54 11 4000-5000', 'tours@batours.example', 'https://ba.tours.example/san-telmo', 501, 1, 0, 1, 0, 1, 4.6, 70, 2, 180, 1, 0, NULL, 0, 0),
  (502, 502, 'Tango en La Boca', 'tango en la boca', 5, 51, 1, NULL, -34.6345, -58.3631, 'Caminito', 'Caminito', '1', 'C1160', 'Buenos Aires', '+54 11 4000-5001', 'tours@batours.example', 'https://ba.tours.example/la-boca', 502, 1, 0, 0, 0, 2, 4.5, 45, 2, 150, 1, 0, NULL, 0, 0),
  (503, 503, 'Bosques de Palermo en bici', 'bosques de palermo en bici', 5, 51, 1, 2, -34.5710, -58.4170, 'Av. Infanta Isabel 110', 'Av. Infanta Isabel', '110', 'C1425', 'Buenos Aires', '+54 11 4000-5002', 'tours@batours.example', 'https://ba.tours.example/palermo', 503, 1, 0, 0, 0, 3, 4.4, 30, 1, 120, 1, 0, NULL, 0, 0);
UPDATE ZPOI SET ZSINLAT = sin(radians(ZLATITUDE)), ZCOSLAT = cos(radians(ZLATITUDE)),
  ZSINLON = sin(radians(ZLONGITUDE)), ZCOSLON = cos(radians(ZLONGITUDE)), ZCREATEDAT = 1765670400, ZUPDATEDAT = 1765670400;

INSERT INTO ZDESCRIPTION (ZIDMTRIP, ZPOI, ZLANGUAGE, ZTEXTHTML) VALUES
  (1101, 101, 'es', '<p>El museo de arte más visitado del país, con obras europeas y argentinas.</p>'),
  (1102, 101, 'en', '<p>The country''s most visited art museum, with European and Argentine works.</p>'),
  (1103, 102, 'es', '<p>La historia argentina desde la colonia, en una casona de Parque Lezama.</p>'),
  (1104, 102, 'en', '<p>Argentine history since colonial times, in a mansion at Parque Lezama.</p>'),
  (1105, 103, 'es', '<p>Arte latinoamericano del siglo XX en un edificio luminoso.</p>'),
  (1106, 103, 'en', '<p>Twentieth-century Latin American art in a bright building.</p>'),
  (1107, 104, 'es', '<p>La sede del gobierno, frente a la Plaza de Mayo; visitas los fines de semana.</p>'),
  (1108, 104, 'en', '<p>The seat of government on Plaza de Mayo; tours at weekends.</p>'),
  (1201, 201, 'es', '<p>Parrilla de barrio con carnes a la leña y una gran cava.</p>'),
  (1202, 201, 'en', '<p>A neighbourhood grill with wood-fired beef and a large cellar.</p>'),
  (1203, 202, 'es', '<p>El café más antiguo de la ciudad, desde 1858.</p>'),
  (1204, 202, 'en', '<p>The city''s oldest café, open since 1858.</p>'),
  (1205, 203, 'es', '<p>Almacén y bodegón porteño de 1952.</p>'),
  (1206, 203, 'en', '<p>A classic corner store and eatery from 1952.</p>'),
  (1301, 301, 'es', '<p>Hotel clásico a una cuadra de la Plaza de Mayo.</p>'),
  (1302, 301, 'en', '<p>A classic hotel one block from Plaza de Mayo.</p>'),
  (1303, 302, 'es', '<p>Hotel boutique con jardín en Palermo Soho.</p>'),
  (1304, 302, 'en', '<p>A boutique hotel with a garden in Palermo Soho.</p>'),
  (1305, 303, 'es', '<p>Albergue económico en una casa antigua.</p>'),
  (1306, 303, 'en', '<p>A budget hostel in an old house.</p>'),
  (1401, 401, 'es', '<p>Mostrá la app y obtené 10% de descuento en tu consumo.</p>'),
  (1402, 401, 'en', '<p>Show the app for 10% off your bill.</p>'),
  (1403, 402, 'es', '<p>Dos entradas por el precio de una los miércoles.</p>'),
  (1404, 402, 'en', '<p>Two tickets for the price of one on Wednesdays.</p>'),
  (1405, 403, 'es', '<p>15% de descuento reservando directo.</p>'),
  (1406, 403, 'en', '<p>15% off when booking direct.</p>'),
  (1501, 501, 'es', '<p>Tres horas por el barrio más antiguo y su feria de antigüedades.</p>'),
  (1502, 501, 'en', '<p>Three hours through the oldest quarter and its antiques fair.</p>'),
  (1503, 502, 'es', '<p>Tango y conventillos de colores en Caminito.</p>'),
  (1504, 502, 'en', '<p>Tango and colourful tenements on Caminito.</p>'),
  (1505, 503, 'es', '<p>Recorrido en bicicleta por lagos y rosedal.</p>'),
  (1506, 503, 'en', '<p>A bike ride past the lakes and the rose garden.</p>');

-- One picture a POI: pictures/<ZIMAGEFILENAME> in the picture archive.
INSERT INTO ZPICTURE (Z_PK, ZIDMTRIP, ZPOI, ZIMAGEFILENAME, ZCAPTION, ZCOPYRIGHT, ZPOSITION, ZISSYNC, ZIDSHARE)
  SELECT ZIDMTRIP, ZIDMTRIP, ZIDMTRIP, 'poi_' || ZIDMTRIP || '.png', ZNAME, 'Sample guide', 1, 1, NULL FROM ZPOI;

-- Opening hours: museums and tours Tuesday to Sunday 10:00-19:00, the rest every day 08:00-23:00.
INSERT INTO ZOPERATIONHOURS (zidmtrip, ZPOI, ZRANGETYPE, ZSTARTTIMEHOUR, ZSTARTTIMEMIN, ZENDTIMEHOUR, ZENDTIMEMIN,
  ZMONDAY, ZTUESDAY, ZWEDNESDAY, ZTHURSDAY, ZFRIDAY, ZSATURDAY, ZSUNDAY, ZHIDDEN)
  SELECT ZIDMTRIP, ZIDMTRIP, 'weekly', 10, 0, 19, 0, 0, 1, 1, 1, 1, 1, 1, 0 FROM ZPOI WHERE ZSUBJECT IN (1, 5);
INSERT INTO ZOPERATIONHOURS (zidmtrip, ZPOI, ZRANGETYPE, ZSTARTTIMEHOUR, ZSTARTTIMEMIN, ZENDTIMEHOUR, ZENDTIMEMIN,
  ZMONDAY, ZTUESDAY, ZWEDNESDAY, ZTHURSDAY, ZFRIDAY, ZSATURDAY, ZSUNDAY, ZHIDDEN)
  SELECT ZIDMTRIP, ZIDMTRIP, 'weekly', 8, 0, 23, 0, 1, 1, 1, 1, 1, 1, 1, 0 FROM ZPOI WHERE ZSUBJECT IN (2, 3, 4);

-- Prices
INSERT INTO ZPRICECATEGORY (ZIDMTRIP, ZNAME) VALUES (1, 'Adult'), (2, 'Child'), (3, 'Average meal'), (4, 'Double room');
INSERT INTO ZPRICECATEGORYCONFITEM (ZIDMTRIP, ZPRICECATEGORYCONF, ZPRICECATEGORY) VALUES (1, 1, 1), (2, 1, 2), (3, 1, 3), (4, 1, 4);
INSERT INTO ZTRANSLATION (ZMODELTYPE, ZMODELID, ZLANGUAGE, ZNAME) VALUES
  ('price_category', 1, 'es', 'Adulto'), ('price_category', 1, 'en', 'Adult'),
  ('price_category', 2, 'es', 'Niño'), ('price_category', 2, 'en', 'Child'),
  ('price_category', 3, 'es', 'Comida promedio'), ('price_category', 3, 'en', 'Average meal'),
  ('price_category', 4, 'es', 'Habitación doble'), ('price_category', 4, 'en', 'Double room');
INSERT INTO ZPOIPRICECATEGORY (ZIDMTRIP, ZPOI, ZPRICECATEGORY, ZPRICE) VALUES
  (1, 101, 1, 0), (2, 102, 1, 2000), (3, 102, 2, 0), (4, 103, 1, 6000), (5, 103, 2, 3000), (6, 104, 1, 0),
  (7, 201, 3, 45000), (8, 202, 3, 12000), (9, 203, 3, 25000),
  (10, 301, 4, 120000), (11, 302, 4, 150000), (12, 303, 4, 40000),
  (13, 501, 1, 30000), (14, 502, 1, 35000), (15, 503, 1, 25000);

-- Tags
INSERT INTO ZTAG (ZIDMTRIP, ZNAME, ZSKU, ZVISIBLE, ZISSELECTED, ZIDSHARE) VALUES
  (1, 'Free entry', 'free_entry', 1, 0, 1), (2, 'Family', 'family', 1, 0, 2), (3, 'Outdoor', 'outdoor', 1, 0, 3), (4, 'Historic', 'historic', 1, 0, 4);
INSERT INTO ZTAGCONFITEM (ZIDMTRIP, ZTAGCONF, ZTAG) VALUES (1, 1, 1), (2, 1, 2), (3, 1, 3), (4, 1, 4);
INSERT INTO ZTRANSLATION (ZMODELTYPE, ZMODELID, ZLANGUAGE, ZNAME) VALUES
  ('tag', 1, 'es', 'Entrada libre'), ('tag', 1, 'en', 'Free entry'),
  ('tag', 2, 'es', 'En familia'), ('tag', 2, 'en', 'Family'),
  ('tag', 3, 'es', 'Al aire libre'), ('tag', 3, 'en', 'Outdoor'),
  ('tag', 4, 'es', 'Histórico'), ('tag', 4, 'en', 'Historic');
INSERT INTO ZMODELTAG (ZIDMTRIP, ZMODELTYPE, ZMODELID, ZTAG, ZMODELIDSHARE) VALUES
  (1, 'poi', 101, 1, -1), (2, 'poi', 104, 1, -1), (3, 'poi', 104, 4, -1), (4, 'poi', 102, 4, -1), (5, 'poi', 202, 4, -1),
  (6, 'poi', 503, 3, -1), (7, 'poi', 503, 2, -1), (8, 'poi', 502, 3, -1), (9, 'poi', 103, 2, -1);

-- Sort keys of the lists
INSERT INTO ZSORTKEY (ZIDMTRIP, ZNAME, ZSORTKEY) VALUES (1, 'Popularity', 'popularity'), (2, 'Name', 'name'), (3, 'Distance', 'distance'), (4, 'Rating', 'rating');
INSERT INTO ZSORTKEYCONFITEM (ZIDMTRIP, ZSORTKEYCONF, ZSORTKEY, ZDEFAULTKEY, ZASCEND) VALUES (1, 1, 1, 1, 1), (2, 1, 2, 0, 1), (3, 1, 3, 0, 1), (4, 1, 4, 0, 0);
INSERT INTO ZTRANSLATION (ZMODELTYPE, ZMODELID, ZLANGUAGE, ZNAME) VALUES
  ('sort_key', 1, 'es', 'Popularidad'), ('sort_key', 1, 'en', 'Popularity'),
  ('sort_key', 2, 'es', 'Nombre'), ('sort_key', 2, 'en', 'Name'),
  ('sort_key', 3, 'es', 'Distancia'), ('sort_key', 3, 'en', 'Distance'),
  ('sort_key', 4, 'es', 'Puntuación'), ('sort_key', 4, 'en', 'Rating');

-- ---------------------------------------------------------------- start: practical-info articles
INSERT INTO ZARTICLECATEGORY (Z_PK, ZIDMTRIP, ZGUIDE, ZNAME, ZCOLOR, ZSYMBOL, ZISACTIVE) VALUES (1, 1, 1, 'Practical info', '566573', '✎', 1);
INSERT INTO ZARTICLECATEGORYCONFITEM (ZIDMTRIP, ZARTICLECATEGORYCONF, ZARTICLECATEGORY) VALUES (1, 1, 1);
INSERT INTO ZTRANSLATION (ZMODELTYPE, ZMODELID, ZLANGUAGE, ZNAME) VALUES
  ('article_category', 1, 'es', 'Información práctica'), ('article_category', 1, 'en', 'Practical info');
INSERT INTO ZARTICLE (ZIDMTRIP, ZGUIDE, ZCITY, ZSUBJECT, ZARTICLECATEGORY, ZSUPERARTICLE, ZPOSITION, ZTITLE) VALUES
  (1, 1, 1, 6, 1, NULL, 1, 'Getting around'),
  (2, 1, 1, 6, 1, 1, 1, 'Subway'),
  (3, 1, 1, 6, 1, 1, 2, 'Buses'),
  (4, 1, 1, 6, 1, NULL, 2, 'Money'),
  (5, 1, 1, 6, 1, 4, 1, 'Tipping');
INSERT INTO ZDESCRIPTION (ZIDMTRIP, ZARTICLE, ZLANGUAGE, ZTEXTHTML) VALUES
  (2001, 1, 'es', '<p>Subte, colectivos y taxis cubren toda la ciudad.</p>'), (2002, 1, 'en', '<p>Subway, buses and taxis cover the whole city.</p>'),
  (2003, 2, 'es', '<p>Seis líneas de subte, de 5:30 a 23:30; se paga con la tarjeta SUBE.</p>'), (2004, 2, 'en', '<p>Six subway lines, 5:30 to 23:30; pay with the SUBE card.</p>'),
  (2005, 3, 'es', '<p>Más de cien líneas de colectivo; también con SUBE.</p>'), (2006, 3, 'en', '<p>Over a hundred bus lines; SUBE card too.</p>'),
  (2007, 4, 'es', '<p>La moneda es el peso argentino (ARS).</p>'), (2008, 4, 'en', '<p>The currency is the Argentine peso (ARS).</p>'),
  (2009, 5, 'es', '<p>En restaurantes se deja alrededor del 10%.</p>'), (2010, 5, 'en', '<p>Leave about 10% in restaurants.</p>');

-- ---------------------------------------------------------------- start: home screen tiles
INSERT INTO ZANCILLARY (Z_PK, ZIDMTRIP, ZNAME, ZURL, ZCOLOR, ZSYMBOL, ZTYPE, ZISACTIVE, ZURLISTEMPLATE) VALUES
  (1, 1, 'Scan a QR code', 'mtrip://specific/qr_code_scanner', '34495E', '▦', 'specific', 1, 0),
  (2, 2, 'Add a place', 'mtrip://specific/add_place', '27AE60', '✚', 'specific', 1, 0),
  (3, 3, 'Weather', 'mtrip://specific/weather_forecast', '2E86C1', '☀', 'specific', 1, 0),
  (4, 4, 'Book a hotel', 'https://m.booking.com/searchresults.html?ss=Buenos+Aires', '003580', '☖', 'link', 1, 0),
  (5, 5, 'Tours', 'mtrip://specific/top_tours', '117A65', '⚐', 'specific', 1, 0),
  (6, 6, 'Currency converter', 'mtrip://specific/currency_converter', 'B7950B', '⚖', 'specific', 1, 0),
  (7, 7, 'Guided visits', 'mtrip://market_place_article_buenos_aires', '16A085', '⚐', 'link', 1, 0),
  (8, 8, 'What''s on', 'https://turismobuenosairesgob.cst.smartvel.com/index.html?lang=es', 'AF601A', '★', 'link', 1, 0);
INSERT INTO ZTRANSLATION (ZMODELTYPE, ZMODELID, ZLANGUAGE, ZNAME) VALUES
  ('ancillary', 1, 'es', 'Escanear un código QR'), ('ancillary', 1, 'en', 'Scan a QR code'),
  ('ancillary', 2, 'es', 'Agregar un lugar'), ('ancillary', 2, 'en', 'Add a place'),
  ('ancillary', 3, 'es', 'Clima'), ('ancillary', 3, 'en', 'Weather'),
  ('ancillary', 4, 'es', 'Reservar hotel'), ('ancillary', 4, 'en', 'Book a hotel'),
  ('ancillary', 5, 'es', 'Tours'), ('ancillary', 5, 'en', 'Tours'),
  ('ancillary', 6, 'es', 'Conversor de moneda'), ('ancillary', 6, 'en', 'Currency converter'),
  ('ancillary', 7, 'es', 'Visitas guiadas'), ('ancillary', 7, 'en', 'Guided visits'),
  ('ancillary', 8, 'es', 'Agenda'), ('ancillary', 8, 'en', 'What''s on');
INSERT INTO ZGUIDESCREENITEM (ZIDMTRIP, ZSCREENITEMCONF, ZGUIDE, ZPOSITION, ZSUBJECT, ZARTICLECATEGORY, ZANCILLARY, ZSPECIFIC) VALUES
  (1, 1, 1, 1, 1, NULL, NULL, NULL),
  (2, 1, 1, 2, 2, NULL, NULL, NULL),
  (3, 1, 1, 3, 3, NULL, NULL, NULL),
  (4, 1, 1, 4, 4, NULL, NULL, NULL),
  (5, 1, 1, 5, NULL, NULL, 5, NULL),
  (6, 1, 1, 6, NULL, 1, NULL, NULL),
  (7, 1, 1, 7, NULL, NULL, 1, NULL),
  (8, 1, 1, 8, NULL, NULL, 2, NULL),
  (9, 1, 1, 9, NULL, NULL, 3, NULL),
  (10, 1, 1, 10, NULL, NULL, 4, NULL),
  (11, 1, 1, 11, NULL, NULL, 6, NULL),
  (12, 1, 1, 12, NULL, NULL, 7, NULL),
  (13, 1, 1, 13, NULL, NULL, 8, NULL);

-- ---------------------------------------------------------------- start: streets and stations
INSERT INTO ZSTREETNAME (Z_PK, ZKEY, ZCITY, ZNAME) VALUES
  (1, 1, 1, 'Avenida de Mayo'), (2, 2, 1, 'Defensa'), (3, 3, 1, 'Balcarce'), (4, 4, 1, 'Avenida del Libertador'),
  (5, 5, 1, 'Guatemala'), (6, 6, 1, 'Honduras'), (7, 7, 1, 'Florida'), (8, 8, 1, 'Avenida Corrientes');
INSERT INTO ZSTATIONNAME (Z_PK, ZKEY, ZCITY, ZNAME) VALUES
  (1, 1, 1, 'Plaza de Mayo'), (2, 2, 1, 'Perú'), (3, 3, 1, 'Piedras'), (4, 4, 1, 'Catedral'),
  (5, 5, 1, 'Bolívar'), (6, 6, 1, 'Plaza Italia'), (7, 7, 1, 'Palermo'), (8, 8, 1, 'San Juan');

-- ---------------------------------------------------------------- start: what the guide download recorded
-- One row a downloaded file: per language where the check reads the language, '' for both.
INSERT INTO ZDATADOWNLOAD (ZIDMTRIP, ZSKU, ZFILE, ZLANGUAGE, ZISMAIN, ZCITYID, ZSUBJECT, ZTIMESTAMP)
  SELECT 1, 'buenos_aires_buenos_aires', f.name, l.code, 1, NULL, NULL, 1765670400
  FROM (SELECT 'main' AS name UNION SELECT 'language_conf' UNION SELECT 'screen_item_conf' UNION SELECT 'preview_pois'
        UNION SELECT 'languages' UNION SELECT 'currency' UNION SELECT 'poi_relations' UNION SELECT 'street_names'
        UNION SELECT 'station_names') f,
       (SELECT 'es' AS code UNION SELECT 'en') l;
INSERT INTO ZDATADOWNLOAD (ZIDMTRIP, ZSKU, ZFILE, ZLANGUAGE, ZISMAIN, ZCITYID, ZSUBJECT, ZTIMESTAMP)
  SELECT 1, 'buenos_aires_buenos_aires', f.name, l.code, 1, NULL, NULL, 1765670400
  FROM (SELECT 'price_category_conf' AS name UNION SELECT 'tag_conf' UNION SELECT 'sort_key_conf' UNION SELECT 'period_type_conf'
        UNION SELECT 'article_category_conf' UNION SELECT 'subject_conf' UNION SELECT 'guide_pois') f,
       (SELECT '' AS code UNION SELECT 'es' UNION SELECT 'en') l;
INSERT INTO ZDATADOWNLOAD (ZIDMTRIP, ZSKU, ZFILE, ZLANGUAGE, ZISMAIN, ZCITYID, ZSUBJECT, ZTIMESTAMP) VALUES
  (1, 'buenos_aires_buenos_aires', 'source_conf', '', 1, NULL, NULL, 1765670400);
-- No 'poi_pictures' row: the first start's picture step unpacks the bundled pictures and records them.
INSERT INTO ZDATADOWNLOAD (ZIDMTRIP, ZSKU, ZFILE, ZLANGUAGE, ZISMAIN, ZCITYID, ZSUBJECT, ZTIMESTAMP)
  SELECT 1, 'buenos_aires_buenos_aires', 'poi_popularities', '', 1, 1, ZSUBJECT, 1765670400 FROM ZSUBJECTCONFITEM;
INSERT INTO ZDATADOWNLOAD (ZIDMTRIP, ZSKU, ZFILE, ZLANGUAGE, ZISMAIN, ZCITYID, ZSUBJECT, ZTIMESTAMP)
  SELECT 1, 'buenos_aires_buenos_aires', 'cities', l.code, 1, 1, ZSUBJECT, 1765670400 FROM ZSUBJECTCONFITEM,
       (SELECT '' AS code UNION SELECT 'es' UNION SELECT 'en') l;

-- ---------------------------------------------------------------- jobs 2-10 (browse, POI detail, reviews, search, saved items, own places, coupons, booking, articles)
-- Neighbourhoods hang on their city (ZPARENTREGION) only: a guide's cities are its ZCITY rows with
-- ZGUIDE set, and the lists join them once each.
UPDATE ZCITY SET ZGUIDE = NULL WHERE ZREGIONTYPE = 2;
-- The lists' sort keys under the names the list queries know, and a sort by neighbourhood.
UPDATE ZSORTKEY SET ZSORTKEY = 'popularityRank' WHERE ZIDMTRIP = 1;
UPDATE ZSORTKEY SET ZSORTKEY = 'price', ZNAME = 'Price' WHERE ZIDMTRIP = 4;
UPDATE ZTRANSLATION SET ZNAME = CASE ZLANGUAGE WHEN 'es' THEN 'Precio' ELSE 'Price' END WHERE ZMODELTYPE = 'sort_key' AND ZMODELID = 4;
INSERT INTO ZSORTKEY (ZIDMTRIP, ZNAME, ZSORTKEY) VALUES (17001, 'Neighbourhood', 'cityArea.name');
INSERT INTO ZSORTKEYCONFITEM (ZIDMTRIP, ZSORTKEYCONF, ZSORTKEY, ZDEFAULTKEY, ZASCEND) VALUES (17001, 1, 17001, 0, 1);
INSERT INTO ZTRANSLATION (ZMODELTYPE, ZMODELID, ZLANGUAGE, ZNAME) VALUES
  ('sort_key', 17001, 'es', 'Barrio'), ('sort_key', 17001, 'en', 'Neighbourhood');
-- Opening hours as the detail reads them: a rule for the whole year, in the open state.
UPDATE ZOPERATIONHOURS SET ZRANGETYPE = 'all_year', ZSTATE = 'open';
-- Each subject's places as the guide download recorded them, under the subject's id as the update's
-- index names it: the first start's update fetches only the subjects that changed since.
UPDATE ZDATADOWNLOAD SET ZIDMTRIP = ZSUBJECT WHERE ZFILE = 'cities';
-- The places' row keys are the database's own, apart from their server ids (ZIDMTRIP), as the guide's
-- import leaves them.
UPDATE ZPOI SET Z_PK = Z_PK + 100000;

-- ---------------------------------------------------------------- jobs 11-16 (maps, directions, AR, QR, alerts)
-- The guide's map area: the exploration map centres on it, and the AR and nearby screens check arrival in it.
INSERT INTO ZBOUNDINGBOX (Z_PK, ZIDMTRIP, ZMODELTYPE, ZMODELID, ZCENTERLATITUDE, ZCENTERLONGITUDE, ZMAXLATITUDE, ZMAXLONGITUDE,
  ZMAXZOOM, ZMINLATITUDE, ZMINLONGITUDE, ZMINZOOM, ZMAPPACKAGE, ZISTOPTEN) VALUES
  (18001, 18001, 'guide', 1, -34.605, -58.40, -34.55, -58.34, 18, -34.66, -58.46, 12, 'buenos_aires_buenos_aires', 0);
-- Subject colours in the '#RRGGBB' form that the map balloons and subject dialogs parse.
UPDATE ZSUBJECT SET ZCOLOR = '#' || ZCOLOR WHERE substr(ZCOLOR, 1, 1) != '#';
-- Streets and subway stations of the routing network (sample_routes.txt), beside the start's; a street
-- belongs to its city by the city's sku.
INSERT INTO ZSTREETNAME (Z_PK, ZKEY, ZCITY, ZNAME) VALUES
  (18001, 18001, 'buenos_aires', 'Avenida 9 de Julio'), (18002, 18002, 'buenos_aires', 'Avenida Independencia'),
  (18003, 18003, 'buenos_aires', 'Avenida Santa Fe'), (18004, 18004, 'buenos_aires', 'Avenida Sarmiento'),
  (18005, 18005, 'buenos_aires', 'Jorge Luis Borges'), (18006, 18006, 'buenos_aires', 'Avenida Martín García'),
  (18007, 18007, 'buenos_aires', 'Avenida Almirante Brown');
INSERT INTO ZSTATIONNAME (Z_PK, ZKEY, ZCITY, ZNAME) VALUES
  (18001, 18001, 1, 'Lima'), (18002, 18002, 1, 'Diagonal Norte'), (18003, 18003, 1, 'Avenida de Mayo'),
  (18004, 18004, 1, 'Moreno'), (18005, 18005, 1, 'Independencia'), (18006, 18006, 1, 'Constitución'),
  (18007, 18007, 1, '9 de Julio'), (18008, 18008, 1, 'Facultad de Medicina'), (18009, 18009, 1, 'Pueyrredón'),
  (18010, 18010, 1, 'Bulnes'), (18011, 18011, 1, 'Belgrano');

-- ---------------------------------------------------------------- jobs 17-21 (itinerary, trip genius, saved and suggested trips)
-- The parts of a trip day; ids are the app's OpeningPeriod ids (4 = the accommodation of the night).
INSERT INTO ZPERIODTYPE (ZIDMTRIP, ZNAME, ZISACCOMMODATION) VALUES (1, 'Morning', 0), (2, 'Afternoon', 0), (3, 'Evening', 0), (4, 'Accommodation', 1);
INSERT INTO ZPERIODTYPECONFITEM (ZIDMTRIP, ZPERIODTYPECONF, ZPERIODTYPE, ZPOSITION, ZCLOSEADDAFTERSELECTION) VALUES
  (19001, 1, 1, 1, 0), (19002, 1, 2, 2, 0), (19003, 1, 3, 3, 0), (19004, 1, 4, 4, 1);
INSERT INTO ZPERIODTYPESUBJECT (ZIDMTRIP, ZPERIODTYPE, ZSUBJECT) VALUES
  (19011, 1, 1), (19012, 2, 1), (19013, 1, 2), (19014, 2, 2), (19015, 3, 2), (19016, 1, 5), (19017, 2, 5), (19018, 4, 3);
INSERT INTO ZTRANSLATION (ZMODELTYPE, ZMODELID, ZLANGUAGE, ZNAME) VALUES
  ('period_type', 1, 'es', 'Mañana'), ('period_type', 1, 'en', 'Morning'),
  ('period_type', 2, 'es', 'Tarde'), ('period_type', 2, 'en', 'Afternoon'),
  ('period_type', 3, 'es', 'Noche'), ('period_type', 3, 'en', 'Evening'),
  ('period_type', 4, 'es', 'Alojamiento'), ('period_type', 4, 'en', 'Accommodation');
-- The main trip of the guide, still without dates or visits.
INSERT INTO ZTRIP (Z_PK, ZIDLOCAL, ZISMAIN, ZISACTIVE, ZISTEMPLATE, ZCURRENTDAYNUMBER, ZCURRENTPERIOD, ZGUIDE, ZCREATEDAT, ZUPDATEDAT) VALUES
  (19000, 'sample-main-trip', 1, 1, 0, 1, 1, 1, 1765670400000, 0);
-- A suggested itinerary of the guide (a template trip and its visits) and the home tile that lists them.
INSERT INTO ZTRIP (Z_PK, ZIDSHARE, ZNAME, ZISMAIN, ZISACTIVE, ZISTEMPLATE, ZCURRENTDAYNUMBER, ZCURRENTPERIOD, ZDURATION, ZGUIDE, ZCREATEDAT, ZUPDATEDAT) VALUES
  (19001, 19001, 'A day in San Telmo and La Boca', 0, 1, 1, 1, 1, 86400000, 1, 1765670400000, 1765670400000);
INSERT INTO ZVISIT (Z_PK, ZTRIP, ZPOI, ZDAYNUMBER, ZPERIODTYPE, ZORDERINPERIOD, ZCREATEDAT, ZUPDATEDAT) VALUES
  (19021, 19001, 102, 1, 1, 1, 1765670400000, 1765670400000),
  (19022, 19001, 501, 1, 1, 2, 1765670400000, 1765670400000),
  (19023, 19001, 502, 1, 2, 1, 1765670400000, 1765670400000);
INSERT INTO ZANCILLARY (Z_PK, ZIDMTRIP, ZNAME, ZURL, ZCOLOR, ZSYMBOL, ZTYPE, ZISACTIVE, ZURLISTEMPLATE) VALUES
  (19031, 19031, 'Suggested itineraries', 'mtrip://suggested_itineraries', '6C3483', '✈', 'link', 1, 0);
INSERT INTO ZTRANSLATION (ZMODELTYPE, ZMODELID, ZLANGUAGE, ZNAME) VALUES
  ('ancillary', 19031, 'es', 'Itinerarios sugeridos'), ('ancillary', 19031, 'en', 'Suggested itineraries');
INSERT INTO ZGUIDESCREENITEM (ZIDMTRIP, ZSCREENITEMCONF, ZGUIDE, ZPOSITION, ZSUBJECT, ZARTICLECATEGORY, ZANCILLARY, ZSPECIFIC) VALUES
  (19032, 1, 1, 14, NULL, NULL, 19031, NULL);
-- Street names belong to a city by its sku, as the street import stores them and the search reads them.
UPDATE ZSTREETNAME SET ZCITY = 'buenos_aires';

-- ---- jobs 38-43 (guide updates, sync, push, More panel, weather, premium and sponsor)
-- Help (article category 22, read by the More panel's help list) and About (category 6).
INSERT INTO ZARTICLECATEGORY (Z_PK, ZIDMTRIP, ZGUIDE, ZNAME, ZCOLOR, ZSYMBOL, ZISACTIVE) VALUES (22000, 22, 1, 'Help', '566573', '?', 1);
INSERT INTO ZARTICLE (ZIDMTRIP, ZGUIDE, ZCITY, ZSUBJECT, ZARTICLECATEGORY, ZSUPERARTICLE, ZPOSITION, ZTITLE) VALUES
  (22001, 1, 1, NULL, 22, NULL, 1, 'Offline use'),
  (22002, 1, 1, NULL, 22, NULL, 2, 'Updating the guide'),
  (22003, 1, 1, NULL, 6, NULL, 1, 'About this guide');
INSERT INTO ZDESCRIPTION (ZIDMTRIP, ZARTICLE, ZLANGUAGE, ZSUBJECT, ZTEXTHTML) VALUES
  (22001, 22001, 'es', 'Uso sin conexión', '<p>Toda la guía funciona sin conexión una vez descargada.</p>'),
  (22002, 22001, 'en', 'Offline use', '<p>The whole guide works offline once it is downloaded.</p>'),
  (22003, 22002, 'es', 'Actualizar la guía', '<p>Más, Actualizar contenido, trae lo nuevo del servidor.</p>'),
  (22004, 22002, 'en', 'Updating the guide', '<p>More, Update content, fetches what is new from the server.</p>'),
  (22005, 22003, 'es', 'Acerca de', '<p>Guía de ejemplo de Buenos Aires, contenido inventado.</p>'),
  (22006, 22003, 'en', 'About', '<p>Sample guide of Buenos Aires, invented content.</p>');
-- The sponsor: an advertising subject whose one place has a picture per language; a tap opens Café Tortoni.
INSERT INTO ZSUBJECT (ZIDMTRIP, ZNAME, ZTYPE, ZCOLOR, ZSYMBOL, ZISACTIVE, ZISSELECTEDBYUSER, ZAGEOFENCEACTIVE, ZSORTKEYCONF) VALUES
  (22000, 'Sponsor', 'advertising', '#B7950B', '★', 1, 0, 0, 1);
INSERT INTO ZSUBJECTCONFITEM (ZIDMTRIP, ZSUBJECTCONF, ZSUBJECT, ZPOSITION, ZSHOW_ON_MAP, ZSHOW_PICTURE, ZSHOW_RATING, ZIS_IN_GENIUS_FAV) VALUES
  (22000, 1, 22000, 99, 0, 1, 0, 0);
-- Its category is one that the guide lists, so the guide's update leaves the place shown.
INSERT INTO ZCATEGORY (ZIDMTRIP, ZSUBJECT, ZNAME, ZSYMBOL, ZISSELECTED) VALUES (22000, 22000, 'Sponsor', '★', 1);
INSERT INTO ZSUBJECTCONFCATEGORYITEM (ZIDMTRIP, ZSUBJECTCONF, ZSUBJECTCONFITEM, ZCATEGORY, ZPOSITION, ZDURATION, ZINTENSITY_WEIGHT, ZIS_IN_GENIUS, ZMAX_NUM_GENIUS) VALUES
  (22000, 1, 22000, 22000, 1, 0.0, 0.0, 0, 0);
INSERT INTO ZPOI (Z_PK, ZIDMTRIP, ZNAME, ZNAME_NFD, ZSUBJECT, ZCATEGORY, ZCITY, ZHOMEPAGE, ZISACTIVE, ZHIDDEN, ZPOPULARITYRANK) VALUES
  (22001, 22001, 'Café Tortoni, since 1858', 'cafe tortoni, since 1858', 22000, 22000, 1, 'mtrip://poi/202', 1, 0, 1);
INSERT INTO ZPICTURE (Z_PK, ZIDMTRIP, ZPOI, ZIMAGEFILENAME, ZLANGUAGE, ZCAPTION, ZPOSITION, ZISSYNC) VALUES
  (22001, 22001, 22001, 'sponsor_es.png', 'es', 'Café Tortoni', 1, 1),
  (22002, 22002, 22001, 'sponsor_en.png', 'en', 'Café Tortoni', 1, 1);
INSERT INTO ZDATADOWNLOAD (ZIDMTRIP, ZSKU, ZFILE, ZLANGUAGE, ZISMAIN, ZCITYID, ZSUBJECT, ZTIMESTAMP)
  SELECT 1, 'buenos_aires_buenos_aires', f.name, f.code, 1, 1, 22000, 1765670400
  FROM (SELECT 'poi_popularities' AS name, '' AS code UNION SELECT 'cities', ''
        UNION SELECT 'cities', 'es' UNION SELECT 'cities', 'en') f;

-- ---- jobs 25-36 (sign-in, voyages, flights, airport guide, accommodation, cruise, documents, expenses, chat, tracking)
-- Airlines that the flight search lists (and the flight-schedule stand-in names).
INSERT INTO ZAIRLINECOMPANIES (Z_PK, zidmtrip, ZIATA, ZICAO, ZFS, ZAIRLINE_NAME, ZPHONE_NUMBER, ZRECENT, ZCATEGORY, ZISACTIVE) VALUES
  (21001, 21001, 'AR', 'ARG', 'AR', 'Aerolineas Example', '+54 11 4340 7777', 1, 'major', 1),
  (21002, 21002, 'LA', 'LAN', 'LA', 'Andes Air Example', '+56 2 2526 2000', 1, 'major', 1),
  (21003, 21003, 'IB', 'IBE', 'IB', 'Iberia Example', '+34 91 587 7300', 0, 'major', 1);
-- Expense categories and payment methods of every voyage (relation voyage -1).
INSERT INTO ZEXPENSECATEGORIES (Z_PK, ZIDMTRIP, ZACTIVE, zname, zsymbol) VALUES
  (21001, 21001, 1, 'Meals', 'A'), (21002, 21002, 1, 'Transport', 'B'), (21003, 21003, 1, 'Lodging', 'C');
INSERT INTO ZPAYMENTMODES (Z_PK, ZIDMTRIP, ZACTIVE, zname, zsymbol) VALUES
  (21001, 21001, 1, 'Cash', 'e'), (21002, 21002, 1, 'Credit card', 'f');
INSERT INTO ZPMCRELATION (ZPAYMENTMODES, ZVOYAGEID, ZEXPENSECATEGORY, ZACTIVE) VALUES
  (-1, -1, 21001, 1), (-1, -1, 21002, 1), (-1, -1, 21003, 1), (21001, -1, -1, 1), (21002, -1, -1, 1);
-- Two hotels bookable online (their booking ids); the book-now link is built from the homepage.
UPDATE ZPOI SET ZBOOKINGID = 17301, ZHOMEPAGE = 'https://www.booking.example/hotel/ar/plaza-mayo.html' WHERE ZIDMTRIP = 301;
UPDATE ZPOI SET ZBOOKINGID = 17302, ZHOMEPAGE = 'https://www.booking.example/hotel/ar/jardin-palermo.html' WHERE ZIDMTRIP = 302;
-- The subway map of the city (drawn from sample_routes.txt), a graphic that the guide's picture sync fetches.
INSERT INTO ZGRAPHIC (ZIDMTRIP, ZTIMESTAMP, ZCOPYRIGHT, ZIMAGEFILENAME, ZISSYNC) VALUES
  (18001, 1765670400, 'Sample guide', 'transport_map_png_buenos_aires.png', 0);
-- The home tile of the nearby-place alerts (geofencing), and the subjects it starts with.
INSERT INTO ZANCILLARY (Z_PK, ZIDMTRIP, ZNAME, ZURL, ZCOLOR, ZSYMBOL, ZTYPE, ZISACTIVE, ZURLISTEMPLATE) VALUES
  (18001, 18001, 'Nearby alerts', 'mtrip://poi_tracker', 'C0392B', '⚑', 'specific', 1, 0);
INSERT INTO ZTRANSLATION (ZMODELTYPE, ZMODELID, ZLANGUAGE, ZNAME) VALUES
  ('ancillary', 18001, 'es', 'Alertas cercanas'), ('ancillary', 18001, 'en', 'Nearby alerts');
INSERT INTO ZGUIDESCREENITEM (ZIDMTRIP, ZSCREENITEMCONF, ZGUIDE, ZPOSITION, ZSUBJECT, ZARTICLECATEGORY, ZANCILLARY, ZSPECIFIC) VALUES
  (18001, 1, 1, 12, NULL, NULL, 18001, NULL);
UPDATE ZSUBJECT SET ZAGEOFENCEACTIVE = 1 WHERE ZIDMTRIP IN (1, 5);
-- A place that a content update brings: the bundle holds it inactive, changed after the guide's download.
INSERT INTO ZPOI (Z_PK, ZIDMTRIP, ZNAME, ZNAME_NFD, ZSUBJECT, ZCATEGORY, ZCITY, ZCITYAREA, ZLATITUDE, ZLONGITUDE, ZADDRESS, ZSTREET,
  ZHOUSENO, ZZIP, ZMUNICIPALITY, ZPHONE, ZHOMEPAGE, ZPICTURE, ZISACTIVE, ZHIDDEN, ZFEATURED, ZPOPULARITYRANK, ZRATING,
  ZNUMBEROFVOTES, ZPRICERANGE, ZDURATION, ZREVIEWABLE, ZUPDATEDAT) VALUES
  (22101, 22101, 'Museo Evita', 'museo evita', 1, 12, 1, 2, -34.5772, -58.4106, 'Lafinur 2988', 'Lafinur', '2988', 'C1425',
   'Buenos Aires', '+54 11 4807-0306', 'https://evita.example', 22101, 0, 0, 0, 5, 4.5, 40, 1, 90, 1, 1767225600);
INSERT INTO ZPICTURE (Z_PK, ZIDMTRIP, ZPOI, ZIMAGEFILENAME, ZCAPTION, ZCOPYRIGHT, ZPOSITION, ZISSYNC) VALUES
  (22101, 22101, 22101, 'poi_22101.png', 'Museo Evita', 'Sample guide', 1, 1);
-- The walking tours are sold on a tour site (source 'viator'): the tour page's book-now link.
INSERT INTO ZSOURCETYPE (ZIDMTRIP, ZISACTIVE, ZVISIBLE, ZANCILLARY, ZNAME) VALUES (17001, 1, 1, NULL, 'viator');
INSERT INTO ZSOURCE (ZIDMTRIP, ZMODELTYPE, ZMODELID, ZSOURCETYPE, ZURL) VALUES
  (17001, 'description', 1501, 17001, NULL), (17002, 'description', 1502, 17001, NULL),
  (17003, 'description', 1503, 17001, NULL), (17004, 'description', 1504, 17001, NULL);
UPDATE ZDESCRIPTION SET ZEXTERNALLINK = 'https://www.viator.example/tours/Buenos-Aires/San-Telmo/d901-17501P1/0-17501P1/info.htm' WHERE ZIDMTRIP IN (1501, 1502);
UPDATE ZDESCRIPTION SET ZEXTERNALLINK = 'https://www.viator.example/tours/Buenos-Aires/La-Boca/d901-17502P1/0-17502P1/info.htm' WHERE ZIDMTRIP IN (1503, 1504);
-- The tours on the home screen (the Tours subject's own tile), and a pass tour: the San Telmo walk
-- visits the Museo Histórico Nacional and carries the pass tag that the lists look for (69, the
-- tag of the offer tile 4), so the museums list offers it.
INSERT INTO ZGUIDESCREENITEM (ZIDMTRIP, ZSCREENITEMCONF, ZGUIDE, ZPOSITION, ZSUBJECT, ZARTICLECATEGORY, ZANCILLARY, ZSPECIFIC) VALUES
  (17001, 1, 1, 5, 5, NULL, NULL, NULL);
INSERT INTO ZTAG (ZIDMTRIP, ZNAME, ZSKU, ZVISIBLE, ZISSELECTED, ZIDSHARE) VALUES (69, 'City pass', 'city_pass', 1, 1, 69);
INSERT INTO ZTAGCONFITEM (ZIDMTRIP, ZTAGCONF, ZTAG) VALUES (17001, 1, 69);
INSERT INTO ZTRANSLATION (ZMODELTYPE, ZMODELID, ZLANGUAGE, ZNAME) VALUES ('tag', 69, 'es', 'Pase de ciudad'), ('tag', 69, 'en', 'City pass');
INSERT INTO ZMODELTAG (ZIDMTRIP, ZMODELTYPE, ZMODELID, ZTAG, ZMODELIDSHARE) VALUES (17001, 'poi', 501, 69, -1);
INSERT INTO ZPOIRELATION (ZIDMTRIP, ZFROMPOI, ZTOPOI, ZTYPE) VALUES (17001, 501, 102, 'tour');
-- The practical-info articles' titles in each language (the article lists show ZDESCRIPTION.ZSUBJECT).
UPDATE ZDESCRIPTION SET ZSUBJECT = CASE ZARTICLE * 10 + (ZLANGUAGE = 'en')
  WHEN 10 THEN 'Cómo moverse' WHEN 11 THEN 'Getting around' WHEN 20 THEN 'Subte' WHEN 21 THEN 'Subway'
  WHEN 30 THEN 'Colectivos' WHEN 31 THEN 'Buses' WHEN 40 THEN 'Dinero' WHEN 41 THEN 'Money'
  WHEN 50 THEN 'Propinas' WHEN 51 THEN 'Tipping' END
  WHERE ZARTICLE BETWEEN 1 AND 5;
-- A sub-article not written yet (no text in any language): the article lists leave it out.
INSERT INTO ZARTICLE (ZIDMTRIP, ZGUIDE, ZCITY, ZSUBJECT, ZARTICLECATEGORY, ZSUPERARTICLE, ZPOSITION, ZTITLE) VALUES
  (17010, 1, 1, 6, 1, 4, 2, 'Cash machines');
-- The coupons are valid for a period (milliseconds, as the coupon list and the hours read it), which a
-- content update brings with their hours.
UPDATE ZOPERATIONHOURS SET ZSTARTDATE = 1765670400000, ZENDDATE = 1924992000000 WHERE ZPOI IN (SELECT ZIDMTRIP FROM ZPOI WHERE ZSUBJECT = 4);
