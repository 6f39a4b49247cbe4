-- Stand-in for the app's backend, used only with the tests: the first data of its in-memory H2
-- database (Stub_Server runs it after schema.sql).

-- the start-up sync (0x400); the values are the app's own defaults (Jalderex_Service_Provider_Lib)
insert into config (name, val) values
    ('auth_with_sms', '1'),
    ('project_title', 'Sampleco'),
    ('project_website', 'Sampleco.example'),
    ('project_website_url', 'http://www.sampleco.example'),
    ('project_phone', '0900-0000000'),
    ('slideshow_title', 'SAMPLECO'),
    ('telegram_channel', 'sampleco'),
    ('instagram_page', 'sampleco'),
    ('bg_color', '#ffffff'),
    ('menu_h_bg_color', '#dddddd'),
    ('menu_v_bg_color', '#ffffff'),
    ('menu_h_position', '2'),
    ('menu_v_position', '1'),
    ('notification', '1');

-- two signed-up users: id 1 a worker, id 2 a customer
insert into users (user_key, group_id, cellphone) values
    ('worker-key-1', 2, '09120000001'),
    ('customer-key-2', 3, '09120000002');

-- users (0x402-0x405): the seeded users' profiles and the states to choose from
update users set nickname = 'رضا', email = 'worker@sampleco.example', state = 'تهران', city = 'تهران',
    address = 'تهران، خیابان آزادی، پلاک ۵', photo = '1' where id = 1;
update users set nickname = 'مریم', email = 'customer@sampleco.example', state = 'اصفهان', city = 'کاشان',
    address = 'کاشان، خیابان امیرکبیر، پلاک ۱۲', photo = '1' where id = 2;
insert into states (name) values ('تهران'), ('البرز'), ('اصفهان'), ('فارس');

-- pages (0x40F)
insert into pages (name, title, body) values
    ('terms_and_conditions', 'قوانین و مقررات',
     '۱. درخواست پس از پذیرش، الزام‌آور است.' || char(10) || '۲. هزینه در محل پرداخت می‌شود.');
-- shop (issue D): three products in two branches of categories, with colours, options,
-- features, comments (one awaiting approval), ratings, and a past order of the customer (user 2)
insert into shop_category (parent_id, title, description, priority) values
    (null, 'کالای دیجیتال', 'گوشی و لوازم جانبی', 1),
    (1, 'موبایل', 'گوشی های همراه', 1),
    (null, 'پوشاک', 'لباس و کفش', 2);

insert into shop_brand (title, description, created_at) values
    ('آلفا', 'سازنده گوشی', '2019-01-10 10:00:00'),
    ('بتا', 'تولید کننده پوشاک و گوشی', '2019-03-05 10:00:00');

insert into shop_product (category_id, brand_id, title, price_original, price_sell, review, purchase_guide,
        is_unavailable, warranty_type, warranty_month, image_count, priority, created_at) values
    (2, 1, 'گوشی آلفا', 1500000, 1250000, 'صفحه نمایش روشن و باتری پرقدرت', 'پیش از خرید حافظه را انتخاب کنید',
        0, 'گارانتی شرکتی', 18, 3, 2, '2019-06-01 10:00:00'),
    (2, 2, 'گوشی بتا', 990000, 990000, 'گوشی ساده و ارزان', '',
        0, 'گارانتی فروشگاه', 6, 1, 1, '2019-06-10 10:00:00'),
    (3, 2, 'تی شرت بتا', 200000, 180000, 'پارچه نخی', '',
        1, '', 0, 1, 0, '2019-07-01 10:00:00');

insert into shop_color (title, hex) values
    ('قرمز', 'ff0000'),
    ('آبی', '0000ff'),
    ('مشکی', '000000');

insert into shop_product_color (product_id, color_id, sort) values
    (1, 1, 0), (1, 2, 1),
    (3, 3, 0), (3, 2, 1);

insert into shop_field (title) values
    ('حافظه'),
    ('سایز');

insert into shop_product_field (product_id, field_id, val, sort) values
    (1, 1, '32GB', 0), (1, 1, '64GB', 1),
    (3, 2, 'S', 0), (3, 2, 'M', 1), (3, 2, 'L', 2);

insert into shop_product_feature (product_id, parameter, val) values
    (1, 'وزن', '150 گرم'),
    (1, 'صفحه نمایش', '6 اینچ'),
    (2, 'وزن', '170 گرم');

insert into shop_similar_product (product_id, similar_id) values
    (1, 2), (2, 1);

insert into shop_comment (product_id, user_id, name, email, msg, is_approved, created_at) values
    (1, 1, 'علی', 'ali@sampleco.example', 'محصول خوبی است', 1, '2019-07-23 10:00:00'),
    (1, null, 'سارا', 'sara@sampleco.example', 'ارسال سریع بود', 1, '2019-07-25 10:00:00'),
    (1, null, 'رضا', 'reza@sampleco.example', 'هنوز تایید نشده', 0, '2019-07-26 10:00:00');

insert into shop_rating (product_id, user_id, point) values
    (1, 1, 4),
    (1, null, 3);

insert into shop_ad (link) values
    ('https://www.sampleco.example/ads/1'),
    ('https://www.sampleco.example/ads/2'),
    ('https://www.sampleco.example/ads/3'),
    ('https://www.sampleco.example/ads/4'),
    ('https://www.sampleco.example/ads/5');

insert into shop_delivery_day (title) values
    ('1398/05/10'),
    ('1398/05/11'),
    ('1398/05/12'),
    ('1398/05/13'),
    ('1398/05/14');

insert into shop_order (user_id, type, receiver_name, receiver_cellphone, receiver_state, receiver_city,
        receiver_address, shopping_invoice, receive_date_time, location_x, location_y, discount_code, gift_card,
        total_price, status, payed, payed_code, created_at) values
    (2, 'پست', 'مشتری نمونه', '09120000002', 'تهران', 'تهران', 'خیابان آزادی، پلاک ۱', '', '1398/04/10 9 - 15',
        '35.754228', '51.368205', '', '', 1250000, 'تحویل شده', 1, 'TRX123', '2019-07-01 10:00:00');

insert into shop_order_row (order_id, product_id, num, price, color) values
    (1, 1, 1, 1250000, 'قرمز');

insert into shop_order_row_field (order_row_id, title, val) values
    (1, 'حافظه', '32GB');

-- shop browsing (issue E): a laptop sub-category, a sale on digital goods, four more products of
-- brand 1 and one of brand 2 (brand 1's page and the root listing take two pages of four; the
-- mobile category has a product for each filter to leave out), a rating, the users' favourites, a featured
-- brand and the slides' links
insert into config (name, val) values
    ('shop_title', 'فروشگاه'),
    ('shop_description', 'همه محصولات فروشگاه');

insert into shop_category (parent_id, title, description, priority) values
    (1, 'لپ تاپ', 'لپ تاپ و تبلت', 2);

update shop_category set sale_end = dateadd('DAY', 3, localtimestamp) where id = 1;

update shop_brand set is_featured = 1 where id = 1;

insert into shop_product (category_id, brand_id, title, price_original, price_sell, view_count, created_at) values
    (2, 1, 'گوشی آلفا پلاس', 1800000, 1800000, 5, '2019-08-01 10:00:00'),
    (2, 1, 'گوشی آلفا مکس', 2500000, 2300000, 9, '2019-08-10 10:00:00'),
    (4, 1, 'لپ تاپ آلفا', 30000000, 28000000, 2, '2019-09-01 10:00:00'),
    (4, 1, 'تبلت آلفا', 9000000, 9000000, 1, '2019-09-10 10:00:00'),
    (2, 2, 'گوشی بتا پرو', 1400000, 1400000, 3, '2019-09-20 10:00:00');

insert into shop_product_color (product_id, color_id, sort) values
    (4, 3, 0), (5, 3, 0), (8, 3, 0);

insert into shop_product_field (product_id, field_id, val, sort) values
    (4, 1, '32GB', 0), (5, 1, '128GB', 0), (8, 1, '32GB', 0);

insert into shop_rating (product_id, user_id, point) values
    (4, 1, 3);

insert into shop_favorite (user_id, product_id) values
    (2, 4),
    (2, 3),
    (1, 5);

insert into shop_slide (page, page_id, slide, category_id) values
    ('brands', 0, 0, 2), ('brands', 0, 1, 3),
    ('brand', 1, 0, 2), ('brand', 1, 1, 4),
    ('category', 0, 0, 1), ('category', 0, 1, 3),
    ('category', 1, 0, 2), ('category', 1, 1, 4);
